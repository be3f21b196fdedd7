package prisavia.ejb;

/**
 * Remote factory for MailManager.
 */
public interface MailManagerHome extends javax.ejb.EJBHome {
	
	/**
	 * Name looked up by MailManagerUtil.getHome(); getHome(Hashtable) looks up JNDI_NAME.
	 */
	public static final String COMP_NAME="java:comp/env/ejb/MailManager";
	
	public static final String JNDI_NAME="ejb/MailManager";
	
	public prisavia.ejb.MailManager create() 
	throws javax.ejb.CreateException, java.rmi.RemoteException;
}
