package prisavia.ejb;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Looks up and caches MBUser homes via JNDI. The caches are static and unsynchronized, so
 * concurrent first calls may each perform a lookup; the last write wins.
 */
public class MBUserUtil {

	private static MBUserHome cachedRemoteHome = null;
    
    private static MBUserLocalHome cachedLocalHome = null;
    
	/**
	 *  Looks up an EJB's Home given a JNDI environment and the home class.
	 *  @param environment  JNDI environment
	 *  @param jndiName     JNDI name of the home object to retrieve
	 *  @param narrowTo     narrow target class, the home class
	 */
	private static Object lookupHome(Hashtable  environment, 
									 String     jndiName,
									 Class      narrowTo) 
											throws NamingException {
		
		/* 1. obtain the initial JNDI context */
		InitialContext initialContext = new InitialContext(environment);
		
		try {
			/* 2. perform JNDI lookup to obtain remote home interface */
			Object objRef = initialContext.lookup(jndiName);
            // Local homes are not Remote, so they are returned as looked up; only remote homes go
            // through narrow.
            if (! Remote.class.isAssignableFrom(narrowTo)) {
                return objRef;
            } else {
                return PortableRemoteObject.narrow(objRef, narrowTo);
            }
		} finally {
			// The context closes even when lookup or narrow throws; the returned home is used
			// after close.
			initialContext.close();		
		}
	}

    public static MBUserHome getHome() throws NamingException {
		
		// A cached home is reused for the life of the class and never refreshed.
		if (cachedRemoteHome != null) return cachedRemoteHome;
        
		cachedRemoteHome = (MBUserHome) lookupHome(
			null       ,
			MBUserHome.COMP_NAME,
			MBUserHome.class);
		return cachedRemoteHome;
		
	}
    
    /**
     * Always does a fresh lookup with the given environment and bypasses the cache, so the cached
     * home is not replaced.
     */
    public static MBUserHome getHome(Hashtable environment) 
			throws NamingException {
		
		return (MBUserHome) lookupHome(
			environment,
			MBUserHome.JNDI_NAME,
			MBUserHome.class);
	}
		
	public static MBUserLocalHome getLocalHome() throws NamingException {

		if (cachedLocalHome != null) return cachedLocalHome;	

		cachedLocalHome = (MBUserLocalHome) lookupHome(
			null,
			MBUserLocalHome.COMP_NAME,
			MBUserLocalHome.class);
		return cachedLocalHome;
	}
}
