package prisavia.ejb;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Same lookup-and-cache scheme as MBUserUtil: static, unsynchronized caches that are never
 * cleared.
 */
public class MailManagerUtil {

	private static MailManagerHome cachedRemoteHome = null;
    
    private static MailManagerLocalHome cachedLocalHome = null;
    
	/**
	 *  Looks up an EJB's Home given a JNDI environment and the home class.
	 *  @param environment  JNDI environment
	 *  @param jndiName     JNDI name of the home object to retrieve
	 *  @param narrowTo     narrow target class, the home class
	 */
	private static Object lookupHome(Hashtable  environment, 
									 String     jndiName,
									 Class      narrowTo) 
											throws NamingException{
		
		/* 1. obtain the initial JNDI context */
		InitialContext initialContext = new InitialContext(environment);
		
		try {
			/* 2. perform JNDI lookup to obtain remote home interface */
			Object objRef = initialContext.lookup(jndiName);
            // Local home interfaces do not extend Remote, so narrowing is skipped for them.
            if (! Remote.class.isAssignableFrom(narrowTo)) {
                return objRef;
            } else {
                return PortableRemoteObject.narrow(objRef, narrowTo);
            }
		} finally {
			// Closing in finally releases the context on both success and a NamingException.
			initialContext.close();		
		}
	}

    public static MailManagerHome getHome() throws NamingException {
		
		// Once set, the cached home is returned without checking that it still works.
		if (cachedRemoteHome != null) return cachedRemoteHome;
        
		cachedRemoteHome = (MailManagerHome) lookupHome(
			null       ,
			MailManagerHome.COMP_NAME,
			MailManagerHome.class);
		return cachedRemoteHome;
	}
    
    /**
     * Uses the caller's environment on every call and never reads or writes the cache.
     */
    public static MailManagerHome getHome(Hashtable environment) 
			throws NamingException {
		
		return (MailManagerHome) lookupHome(
			environment,
			MailManagerHome.JNDI_NAME,
			MailManagerHome.class);
	}
	
	public static MailManagerLocalHome getLocalHome() throws NamingException {

		if (cachedLocalHome != null) return cachedLocalHome;	
		
		cachedLocalHome = (MailManagerLocalHome) lookupHome(
			null,
			MailManagerLocalHome.COMP_NAME,
			MailManagerLocalHome.class);
		return cachedLocalHome;
	}
}
