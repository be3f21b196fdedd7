package prisavia.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local home interface for the Backend bean.
 */
public interface BackendLocalHome extends EJBLocalHome
{
	/**
	 * Name in the component environment; BackendUtil looks up this one, not JNDI_NAME.
	 */
	String COMP_NAME = "java:comp/env/ejb/BackendLocal";
	String JNDI_NAME = "ejb/BackendLocal";

	/**
	 * Each call returns a new local reference.
	 */
	public BackendLocal create() throws CreateException;

}
