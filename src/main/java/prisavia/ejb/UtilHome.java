/*
 * Remote EJB home that creates Util references; create() can fail with CreateException or
 * RemoteException.
 */
package prisavia.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface UtilHome extends EJBHome {
 
    public static final String COMP_NAME="java:comp/env/ejb/Util";
    public static final String JNDI_NAME="ejb/Util";

    
    Util create()
        throws CreateException, RemoteException;
    
}
