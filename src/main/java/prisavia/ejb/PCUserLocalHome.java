/*
 * Local EJB home whose create() returns PCUserLocal references; the two constants give its
 * component-environment and global lookup names.
 */
package prisavia.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface PCUserLocalHome extends EJBLocalHome {
 
    public static final String COMP_NAME="java:comp/env/ejb/PCUserLocal";
    public static final String JNDI_NAME="ejb/PCUserLocal";

    
    PCUserLocal create()
        throws CreateException;
    
}
