/*
 * Local home of the Atom EJB; getLocalHome() in AtomUtil looks it up by COMP_NAME, and create()
 * returns an AtomLocal without RemoteException.
 */
package prisavia.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface AtomLocalHome extends EJBLocalHome {
    
    /** AtomEJBのJNDI名 */
    static final String JNDI_NAME = "ejb/AtomLocal";
    
    /** AtomEJBのコンポーネント名 */
    static final String COMP_NAME = "java:comp/env/" + JNDI_NAME;
    
    /**
     * AtomEJBの生成メソッド
     * @return AtomLocal
     * @exception CreateException
     */
    AtomLocal create() throws CreateException;
}
