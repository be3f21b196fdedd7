/*
 * Finds the PCUser bean homes through JNDI, keeping the default-context remote and local homes in
 * static fields after their first successful lookup.
 */
package prisavia.ejb;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class PCUserUtil {
    private static PCUserHome cachedRemoteHome=null;
    private static PCUserLocalHome cachedLocalHome=null;
    
    /**
     * Opens a context from the given environment, looks up the name, and closes the context in
     * finally even if the lookup throws; only Remote types are narrowed.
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
    
    public static PCUserHome getHome() throws NamingException {
        // A lookup that throws leaves the field null, so the next call tries again.
        if( cachedRemoteHome==null ) {
            cachedRemoteHome=(PCUserHome)lookupHome( null, "java:comp/env/ejb/PCUser", PCUserHome.class );
        }
        
        return cachedRemoteHome;
    }
    
    /**
     * Each call does a fresh lookup under the global JNDI_NAME and never uses the cache.
     */
    public static PCUserHome getHome( Hashtable environment ) throws NamingException {
        return (PCUserHome)lookupHome( environment, PCUserHome.JNDI_NAME, PCUserHome.class );
    }
    
    public static PCUserLocalHome getLocalHome() throws NamingException {
        if( cachedLocalHome==null ) {
            cachedLocalHome=(PCUserLocalHome)lookupHome( null, PCUserLocalHome.COMP_NAME, PCUserLocalHome.class );
        }
        
        return cachedLocalHome;
    }
}
