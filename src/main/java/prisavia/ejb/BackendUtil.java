/*
 * Locates the Backend bean's remote and local homes through JNDI. getHome() and getLocalHome()
 * look up their COMP_NAME once and keep the home in a static field for later calls.
 * getHome(Hashtable) looks up JNDI_NAME with the caller's settings on every call and never caches.
 * All three go through lookupHome, which opens its own InitialContext and closes it in finally.
 */
package prisavia.ejb;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * EJB Util lookup class
 */
public class BackendUtil
{
	private static BackendHome cachedRemoteHome = null;
	private static BackendLocalHome cachedLocalHome = null;

	private static Object lookupHome(Hashtable environment, String jndiName,
			Class narrowTo) throws NamingException {
		// parameter environment
		// if environment is null, InitialContext is default constructor.
		// if environment is not null, set environment vars.
		InitialContext initialContext = new InitialContext(environment);
		try {
			Object objRef = initialContext.lookup(jndiName);

			// only narrow if necessary
			if (Remote.class.isAssignableFrom(narrowTo)) {
				// BackendHome extends EJBHome, which is Remote, so it is narrowed for RMI-IIOP.
				// BackendLocalHome is not Remote, so it is returned as looked up.
				return PortableRemoteObject.narrow(objRef, narrowTo);
			}
			else {
				return objRef;
			}
		}
		finally {
			// Runs even when the lookup throws NamingException, so the context is released either
			// way.
			initialContext.close();
		}
	}

	// ///////////////////////////////////////////////////////////////////////
	// static methods
	// ///////////////////////////////////////////////////////////////////////
	public static BackendHome getHome() throws NamingException {
		if (cachedRemoteHome == null) {
			cachedRemoteHome = (BackendHome) lookupHome(null,
					BackendHome.COMP_NAME, BackendHome.class);
		}
		return cachedRemoteHome;
	}

	public static BackendHome getHome(Hashtable environment)
			throws NamingException {
		return (BackendHome) lookupHome(environment, BackendHome.JNDI_NAME,
				BackendHome.class);
	}

	public static BackendLocalHome getLocalHome() throws NamingException {
		if (cachedLocalHome == null) {
			cachedLocalHome = (BackendLocalHome) lookupHome(null,
					BackendLocalHome.COMP_NAME, BackendLocalHome.class);
		}
		return cachedLocalHome;
	}

}
