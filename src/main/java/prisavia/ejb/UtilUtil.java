/*
 * Finds the Util bean homes through JNDI, caching the default-context remote and local homes in
 * static fields after their first successful lookup.
 */
package prisavia.ejb;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class UtilUtil {
    private static UtilHome cachedRemoteHome=null;
    private static UtilLocalHome cachedLocalHome=null;
    
    /**
     * Closes the context in finally even on failure. UtilHome is narrowed because EJBHome extends
     * java.rmi.Remote, while UtilLocalHome is returned as found.
     */
    private static Object lookupHome( Hashtable environment, String jndiName, Class narrowTo )
        throws NamingException {
        
        InitialContext initialContext=new InitialContext( environment );
        try {
            Object objRef=initialContext.lookup( jndiName );
            
            if( !Remote.class.isAssignableFrom( narrowTo ) ) {
                return objRef;
            } else {
                return PortableRemoteObject.narrow( objRef, narrowTo );
            }
        } finally {
            initialContext.close();
        }
    }
    
    public static UtilHome getHome() throws NamingException {
        // A lookup that throws leaves the cache null, so the next call tries again.
        if( cachedRemoteHome==null ) {
            cachedRemoteHome=(UtilHome)lookupHome( null, UtilHome.COMP_NAME, UtilHome.class );
        }
        
        return cachedRemoteHome;
    }
    
    /**
     * Uses the global JNDI_NAME with the caller's environment and never touches the cache.
     */
    public static UtilHome getHome( Hashtable environment ) throws NamingException {
        return (UtilHome)lookupHome( environment, UtilHome.JNDI_NAME, UtilHome.class );
    }
    
    public static UtilLocalHome getLocalHome() throws NamingException {
        if( cachedLocalHome==null ) {
            cachedLocalHome=(UtilLocalHome)lookupHome( null, UtilLocalHome.COMP_NAME, UtilLocalHome.class );
        }
        
        return cachedLocalHome;
    }
}
