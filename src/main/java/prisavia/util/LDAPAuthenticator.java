package prisavia.util;

import java.util.Properties;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.Rdn;

import org.apache.log4j.Logger;

/**
 * Abstract LDAP Authenticator class.
 *
 * This class authenticates a user against LDAP.<br>
 *
 * Supporting 2 types,<br>
 *  - Single LDAP type<br>
 *  - Active Directory type
 */
public abstract class LDAPAuthenticator implements PrisaviaDefine {

	private static final Logger LOGGER = Logger.getLogger(LDAPAuthenticator.class);

	private static final String LDAP = "ldap";
	private static final String AD = "ad";

	private static final String CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
	private static final String SECURITY_AUTHENTICATION = "simple";

	// The instance
	private static LDAPAuthenticator INSTANCE = null;

	// Configuration parameters
	private static String type = null;
	private static String host = null;
	private static String port = null;
	private static String baseDN = null;
	private static String domain = null;
	private static String userID = null;

	/**
	 * Parameter initialization in static
	 */
	static {
		try {
			Properties props = PropertyManager.getProperties();
			type = props.getProperty("ib.ldap-type");
			host = props.getProperty("ib.ldap-host");
			port = props.getProperty("ib.ldap-port");
			baseDN = props.getProperty("ib.ldap-basedn");
			domain = props.getProperty("ib.ldap-domain");
			userID = props.getProperty("ib.ldap-userid");
		} catch (Exception e) {
			LOGGER.error("LDAPAuthenticator initialization failed.", e);
		}
		// A failed property load leaves type null, so neither branch matches and INSTANCE stays
		// null; isAvailable() then reports false.
		if (LDAP.equals(type)) {
			// 1. ib.ldap-type=ldap, Single LDAP type
			INSTANCE = new AuthenticatorAgainstLDAP();
		} else if (AD.equals(type)) {
			// 2. ib.ldap-type=ad, Active Directory type
			INSTANCE = new AuthenticatorAgainstAD();
		} else {
			// 3. otherwise, no authenticator is available.
			INSTANCE = null;
		}
	}

	/**
	 * Gets the Authenticator instance
	 *
	 * @return instance
	 *
	 */
	public static final LDAPAuthenticator getInstance() {
		// May return null when ib.ldap-type is neither "ldap" nor "ad"; call isAvailable() first.
		return INSTANCE;
	}

	/**
	 * Returns whether Authenticator is enabled or not.
	 *
	 * @return true:Authenticator is assumed to be enabled.<br>
	 *          false:Authenticator is disabled.
	 *
	 */
	public static final boolean isAvailable() {
		return INSTANCE != null;
	}

	/**
	 * User authentication
	 *
	 * @param account Account
	 * @param password password
	 *
	 * @return true:Authentication is considered successful.<br>
	 *          false:It is considered unsuccessful..
	 *
	 */
	public abstract boolean authenticate(String account, String password);

	/**
	 * Single LDAP type.Define LDAP classes
	 */
	private static final class AuthenticatorAgainstLDAP extends LDAPAuthenticator {

		/**
		 * User authentication
		 *
		 * @param account Account
		 * @param password password
		 *
		 * @return true:Authentication is considered successful.<br>
		 *          false:authentication failed.
		 *
		 */
		@Override
		public boolean authenticate(String account, String password) {
			boolean result = false;

			String providerURL = "ldap://" + host + ":" + port;
			// The account is RDN-escaped so commas, plus signs or equals signs in it cannot add
			// components to the DN. A null account becomes an empty value, for example
			// "uid=,ou=people" for userID "uid" and baseDN "ou=people".
			String securityPrincipal = userID + "=" + Rdn.escapeValue(account == null ? "" : account) + "," + baseDN;

			LOGGER.debug("host: "     + host);
			LOGGER.debug("port: "     + port);
			LOGGER.debug("baseDN: "   + baseDN);
			LOGGER.debug("userID: "   + userID);
			LOGGER.debug("account: "  + account);

			// An empty password would make a simple bind succeed unauthenticated
			if (password == null || password.length() == 0) {
				LOGGER.info("authentication failed.");
				return result;
			}

			// LDAP enviroment definition
			Properties props = new Properties();
			props.put(Context.INITIAL_CONTEXT_FACTORY, CONTEXT_FACTORY);
			props.put(Context.PROVIDER_URL, providerURL);
			props.put(Context.SECURITY_AUTHENTICATION, SECURITY_AUTHENTICATION);
			props.put(Context.SECURITY_PRINCIPAL, securityPrincipal);
			props.put(Context.SECURITY_CREDENTIALS, password);

			// Authentication
			Context ctx = null;

			try {
				// Creating the context performs the bind, so reaching the next line means the
				// credentials were accepted.
				ctx = new InitialLdapContext(props, null);
				result = true;
				LOGGER.info("authentication succeeded.");
			} catch(AuthenticationException e) {
				LOGGER.info("authentication failed.");
			} catch(NamingException e) {
				LOGGER.error("authentication Exception: ", e);
			} finally {
				// ctx is only non-null when the bind succeeded, and it is closed so the connection
				// is not held open after the check.
				if( ctx != null) {
					try {
						ctx.close();
					} catch (Exception e) {
						LOGGER.error("Closing InitialLdapContext failed: ", e);
					}
				}
			}

			return result;
		}
	}

	/**
	 * Active Directory type.Define LDAP classes
	 */
	private static final class AuthenticatorAgainstAD extends LDAPAuthenticator {

		/**
		 * User authentication
		 *
		 * @param account Account
		 * @param password password
		 *
		 * @return true:Authentication is considered successful.<br>
		 *          false:authentication failed.
		 *
		 */
		@Override
		public boolean authenticate(String account, String password) {
			boolean result = false;

			String providerURL = "ldap://" + host + ":" + port;
			String securityPrincipal = account + "@" + domain;

			LOGGER.debug("host: "         + host);
			LOGGER.debug("port: "         + port);
			LOGGER.debug("domain: "       + domain);
			LOGGER.debug("account: "      + account);

			// An empty password would make a simple bind succeed unauthenticated
			if (password == null || password.length() == 0) {
				LOGGER.info("authentication failed.");
				return result;
			}

			// LDAP enviroment definition
			Properties props = new Properties();
			props.put(Context.INITIAL_CONTEXT_FACTORY, CONTEXT_FACTORY);
			props.put(Context.PROVIDER_URL, providerURL);
			props.put(Context.SECURITY_AUTHENTICATION, SECURITY_AUTHENTICATION);
			props.put(Context.SECURITY_PRINCIPAL, securityPrincipal);
			props.put(Context.SECURITY_CREDENTIALS, password);

			// Authentication
			Context ctx = null;

			try {
				ctx = new InitialDirContext(props);
				result = true;
				LOGGER.info("authentication succeeded.");
			} catch(AuthenticationException e) {
				LOGGER.info("authentication failed.");
	        } catch(NamingException e) {
	        	LOGGER.error("authentication Exception: ", e);
	        } finally {
				if( ctx != null) {
					try {
						ctx.close();
					} catch (Exception e) {
						LOGGER.error("Closing InitialDirContext failed: ", e);
					}
				}
			}

			return result;
		}
	}

	/**
	 * Authenticates the account and password given as arguments
	 */
	public static void main(String[] args) {
		// Throws NullPointerException when no authenticator is configured, and
		// ArrayIndexOutOfBoundsException with fewer than two arguments.
		System.out.println("LDAP authentication: " + INSTANCE.authenticate(args[0], args[1]));
	}
}
