package prisavia.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Remote home of the Atom EJB. AtomUtil looks it up through COMP_NAME, or through JNDI_NAME with
 * the caller's environment.
 */
public interface AtomHome extends EJBHome {
    
    /** AtomEJBのJNDI名 */
    static final String JNDI_NAME = "ejb/Atom";
    
    /** AtomEJBのコンポーネント名 */
    static final String COMP_NAME = "java:comp/env/" + JNDI_NAME;
    
    /**
     * AtomEJBの生成メソッド
     * @return Atom
     * @exception RemoteException
     * @exception CreateException
     */
    Atom create() throws CreateException, RemoteException;
}
