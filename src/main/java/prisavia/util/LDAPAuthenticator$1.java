/*
 * Declares an empty package-private class with no fields or methods.
 */
package prisavia.util;

class LDAPAuthenticator$1 {

}
