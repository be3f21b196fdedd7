/*
 * Local EJB home whose create() returns UtilLocal references, found through the
 * component-environment name in COMP_NAME.
 */
package prisavia.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface UtilLocalHome extends EJBLocalHome {
 
    public static final String COMP_NAME="java:comp/env/ejb/UtilLocal";
    public static final String JNDI_NAME="ejb/UtilLocal";

    
    UtilLocal create()
        throws CreateException;
    
}
