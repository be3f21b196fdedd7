/*
 * Caches EJB home objects by JNDI name behind one lazily created shared instance, so each name
 * goes through JNDI and RMI narrowing at most once per JVM.
 */
package prisavia.util;

import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJBHome;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * EJBホームのルックアップとキャッシュを行います。
 */
public class EJBHomeFactory {

	private static EJBHomeFactory instance = null;

	private Map homes = new HashMap();

	private EJBHomeFactory() {
	}

	/**
	 * Synchronized on the class, so two threads calling it at the same time still get one
	 * instance.
	 */
	public static synchronized EJBHomeFactory getInstance() {
		if (instance == null) {
			instance = new EJBHomeFactory();
		}
		return instance;
	}

	/**
	 * Synchronized on the instance, so lookups run one at a time. homeClass is used only on the
	 * first lookup of a name; later calls return the cached home whatever class they pass. A
	 * NamingException leaves the cache unchanged, so the next call tries JNDI again.
	 */
	public synchronized EJBHome lookupHome(String jndiName, Class homeClass) throws NamingException {
		EJBHome home = (EJBHome) homes.get(jndiName);
		if (home == null) {
			Object ref = new InitialContext().lookup(jndiName);
			home = (EJBHome) PortableRemoteObject.narrow(ref, homeClass);
			homes.put(jndiName, home);
		}
		return home;
	}
}
