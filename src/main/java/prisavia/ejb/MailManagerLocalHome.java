/*
 * Local home for MailManagerLocal; MailManagerUtil.getLocalHome looks up COMP_NAME once and then
 * reuses the cached home.
 */
package prisavia.ejb;

public interface MailManagerLocalHome extends javax.ejb.EJBLocalHome {
	
	public static final String COMP_NAME="java:comp/env/ejb/MailManagerLocal";

	public static final String JNDI_NAME="ejb/MailManagerLocal";
	
	public prisavia.ejb.MailManagerLocal create()
		throws javax.ejb.CreateException;
}
