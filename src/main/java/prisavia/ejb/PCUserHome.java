/*
 * Home interface whose no-argument create() hands out PCUser remote references; COMP_NAME and
 * JNDI_NAME give the names used to look it up.
 */
package prisavia.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PCUserHome extends EJBHome {

	public final static String COMP_NAME = "java:comp/env/ejb/PCUser";
	public final static String JNDI_NAME = "ejb/PCUser";

	PCUser create() throws CreateException, RemoteException;
}
