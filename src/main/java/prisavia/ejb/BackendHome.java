package prisavia.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface for the Backend bean.
 */
public interface BackendHome extends EJBHome
{
	/**
	 * COMP_NAME is the name looked up in the component environment; BackendUtil uses it, and
	 * JNDI_NAME with the caller's environment.
	 */
	String COMP_NAME = "java:comp/env/ejb/Backend";
	String JNDI_NAME = "ejb/Backend";

	/**
	 * Each call returns a new remote reference to the bean.
	 */
	public Backend create() throws CreateException, RemoteException;

}
