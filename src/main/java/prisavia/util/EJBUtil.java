/*
 * Hands out EJB remote references for six session components: each static getter fetches the
 * shared EJBHomeFactory, looks up the home interface under a fixed JNDI name such as
 * ejb/MailManager, and calls create() to return a remote object. The getters keep no state of
 * their own and can be called in any order. Any failure in lookup, cast or creation is logged at
 * warn level with its cause and rethrown wrapped in EJBException, an unchecked exception, so
 * callers need no checked-exception handling but still see every error.
 */
package prisavia.util;

import javax.ejb.EJBException;

import prisavia.ejb.Atom;
import prisavia.ejb.AtomHome;
import prisavia.ejb.Backend;
import prisavia.ejb.BackendHome;
import prisavia.ejb.MBUser;
import prisavia.ejb.MBUserHome;
import prisavia.ejb.MailManager;
import prisavia.ejb.MailManagerHome;
import prisavia.ejb.PCUser;
import prisavia.ejb.PCUserHome;
import prisavia.ejb.Util;
import prisavia.ejb.UtilHome;

import org.apache.log4j.Category;

public class EJBUtil
{
    /**
     * Shared log4j category that receives the failure warnings from every getter.
     */
    private static final Category logger = Category.getInstance(EJBUtil.class);

	public EJBUtil() {}

	/**
	 * Each call runs home.create() again; nothing in this class keeps the returned remote, so a
	 * caller that needs one instance across several calls must hold on to it itself.
	 */
	public static final MailManager getMailManager() throws EJBException
	{
		MailManager remote = null;
		
		try {
			EJBHomeFactory ejbHomeFactory = EJBHomeFactory.getInstance();
			MailManagerHome home =(MailManagerHome)ejbHomeFactory.lookupHome("ejb/MailManager",MailManagerHome.class);
			remote = home.create();
		} catch(Exception e) {
			logger.warn("EJBUtil: getMailManager.", e);
			throw new EJBException(e); 
		}
		return remote;
	}

	public static final Backend getBackend() throws EJBException
	{
		Backend remote = null;
		
		try {
			EJBHomeFactory ejbHomeFactory = EJBHomeFactory.getInstance();
			BackendHome home =(BackendHome)ejbHomeFactory.lookupHome("ejb/Backend",BackendHome.class);
			remote = home.create();
		} catch(Exception e) {
			logger.warn("EJBUtil: getBackend.", e);
			throw new EJBException(e); 
		}
		return remote;
	}

	public static final MBUser getMBUser() throws EJBException
	{
		MBUser remote = null;
		
		try {
			EJBHomeFactory ejbHomeFactory = EJBHomeFactory.getInstance();
			MBUserHome home =(MBUserHome)ejbHomeFactory.lookupHome("ejb/MBUser",MBUserHome.class);
			remote = home.create();
		} catch(Exception e) {
			logger.warn("EJBUtil: getMBUser.", e);
			throw new EJBException(e); 
		}
		return remote;
	}
	
	public static final PCUser getPCUser() throws EJBException
	{
		PCUser remote = null;
		
		try {
			EJBHomeFactory ejbHomeFactory = EJBHomeFactory.getInstance();
			PCUserHome home =(PCUserHome)ejbHomeFactory.lookupHome("ejb/PCUser",PCUserHome.class);
			remote = home.create();
		} catch(Exception e) {
			logger.warn("EJBUtil: getPCUser.", e);
			throw new EJBException(e); 
		}
		return remote;
	}
	
	public static final Util getUtil() throws EJBException
	{
		Util remote = null;
		
		try {
			EJBHomeFactory ejbHomeFactory = EJBHomeFactory.getInstance();
			UtilHome home =(UtilHome)ejbHomeFactory.lookupHome("ejb/Util",UtilHome.class);
			remote = home.create();
		} catch(Exception e) {
			logger.warn("EJBUtil: getUtil.", e);
			throw new EJBException(e); 
		}
		return remote;
	}
	
	public static final Atom getAtom() throws EJBException
	{
		Atom remote = null;
		
		try {
			EJBHomeFactory ejbHomeFactory = EJBHomeFactory.getInstance();
			AtomHome home =(AtomHome)ejbHomeFactory.lookupHome("ejb/Atom",AtomHome.class);
			remote = home.create();
		} catch(Exception e) {
			logger.warn("EJBatom: getAtom.", e);
			throw new EJBException(e); 
		}
		return remote;
	}
}
