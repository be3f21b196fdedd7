package prisavia.ejb;

public interface MBUserLocalHome extends javax.ejb.EJBLocalHome {
	
	/**
	 * Component-scoped name that MBUserUtil.getLocalHome looks up.
	 */
	public static final String COMP_NAME="java:comp/env/ejb/MBUserLocal";

	public static final String JNDI_NAME="ejb/MBUserLocal";
	
	/**
	 * Local factory; no RemoteException since calls stay in the same JVM.
	 */
	public prisavia.ejb.MBUserLocal create() 
		throws javax.ejb.CreateException;
}
