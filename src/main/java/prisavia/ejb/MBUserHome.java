package prisavia.ejb;

public interface MBUserHome extends javax.ejb.EJBHome {
	
	/**
	 * Component-scoped name; MBUserUtil looks this up, and JNDI_NAME with the caller's environment.
	 */
	public static final String COMP_NAME="java:comp/env/ejb/MBUser";

	public static final String JNDI_NAME="ejb/MBUser";
	
	/**
	 * Factory for the remote component; may fail with CreateException as well as RemoteException.
	 */
	public prisavia.ejb.MBUser create() 
		throws javax.ejb.CreateException, java.rmi.RemoteException;
}
