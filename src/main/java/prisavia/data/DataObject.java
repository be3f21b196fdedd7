/*
 * Common abstract supertype that makes each data bean serializable without adding any members.
 */
package prisavia.data;

public abstract class DataObject implements java.io.Serializable {
}
