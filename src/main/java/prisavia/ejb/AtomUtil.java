/*
 * Finds the Atom EJB home interfaces through JNDI. getHome() and getLocalHome() look up the
 * java:comp/env name with a default context and keep the result in a static field for later calls.
 * getHome(Hashtable) looks up the plain JNDI name with the caller's environment and keeps nothing.
 * All three go through lookupHome.
 */
package prisavia.ejb;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class AtomUtil {
    
    /**
     * Stays null until a lookup succeeds; a failed lookup throws before assignment, so the next
     * call tries again.
     */
    private static AtomHome cachedRemoteHome = null;
    private static AtomLocalHome cachedLocalHome = null;
    /**
     * Homeインターフェースを取得します。
     * 
     * @param environment
     *            JNDIの環境設定情報
     * @param jndiName
     *            JNDI名
     * @param narrowTo
     *            Homeインターフェースの型情報
     * @return 取得したHomeを返します。
     * @exception NamingException
     *                JNDI関連で異常が発生した場合。
     */
    private static Object lookupHome(Hashtable environment, String jndiName,
            Class narrowTo) throws NamingException {
        InitialContext initialContext = new InitialContext(environment);
        try {
            Object objRef = initialContext.lookup(jndiName);
            // AtomHome extends EJBHome, which is Remote, so it is narrowed for RMI-IIOP;
            // AtomLocalHome is not Remote and is returned as looked up.
            if (Remote.class.isAssignableFrom(narrowTo)) {
                return PortableRemoteObject.narrow(objRef, narrowTo);
            } else {
                return objRef;
            }
        } finally {
            // Runs even when lookup or narrow throws, so the context is always released.
            initialContext.close();
        }
    }
    
    
    /**
     * AtomEJBのリモートホームインターフェースを取得します。
     * 
     * @return AtomEJBのリモートホームインターフェースを返します。
     * @exception NamingException
     */
    public static AtomHome getHome() throws NamingException {
        if (cachedRemoteHome == null) {
            cachedRemoteHome = (AtomHome)lookupHome(null,
                    AtomHome.COMP_NAME,
                    AtomHome.class);
        }
        return cachedRemoteHome;
    }
    
    /**
     * AtomEJB用のリモートホームインターフェースを取得します。
     * 
     * @param env
     *            JNDI接続情報
     * @return AtomEJBのリモートホームインターフェースを返します。
     * @exception NamingException
     */
    public static AtomHome getHome(Hashtable env) throws NamingException {
        // Not cached, since each call may pass a different environment.
        return (AtomHome)lookupHome(env,
                AtomHome.JNDI_NAME,
                AtomHome.class);
    }
    
    
    /**
     * AtomEJBのローカルホームインターフェースを取得します。
     * 
     * @return AtomEJBのローカルホームインターフェースを返します。
     * @exception NamingException
     */
    public static AtomLocalHome getLocalHome() throws NamingException {
        if (cachedLocalHome == null) {
            cachedLocalHome = (AtomLocalHome)lookupHome(null,
                    AtomLocalHome.COMP_NAME,
                    AtomLocalHome.class);
        }
        return cachedLocalHome;
    }
}
