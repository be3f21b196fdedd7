/*
 * Tests operator login on the container-hosted Backend bean: operators are added with MD5-hashed
 * passwords, and login returns the matching operator only for the right account and password, null
 * otherwise. A second test builds its own JNDI environment for OpenEJB's local context factory and
 * checks that each Util class's home creates a bean.
 */
package prisavia.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Hashtable;

import javax.naming.Context;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;

import prisavia.ContainerTestCase;
import prisavia.data.Operator;

/** Operator login through ejb/Backend. */
public class OperatorLoginTest extends ContainerTestCase {

	/**
	 * Builds an operator whose name matches its account, so test data stays distinct per account.
	 */
	static Operator operator(String account, String password) {
		Operator o = new Operator();
		o.setAccount(account);
		// the back office's screens hand the bean the MD5 of the password, as login compares it
		o.setPassword(DigestUtils.md5Hex(password));
		o.setName(account);
		o.setDetail("operator " + account);
		return o;
	}

	@Test
	public void operatorsLogInWithTheirOwnPasswordOnly() throws Exception {
		Backend backend = backend();
		backend.addOperator(operator("admin1", "pass-one"));
		backend.addOperator(operator("admin2", "pass-two"));

		assertEquals("admin1", backend.login("admin1", "pass-one").getAccount());
		assertEquals("admin2", backend.login("admin2", "pass-two").getAccount());
		// A valid password belonging to another account is rejected, so passwords are checked per
		// account.
		assertNull(backend.login("admin1", "pass-two"));
		assertNull(backend.login("nobody", "pass-one"));
	}

	@Test
	public void clientsWithTheirOwnEnvironmentReachEachHomeThroughItsUtil() throws Exception {
		// Added through backend() so that the login through BackendUtil's home below can find
		// admin3.
		backend().addOperator(operator("admin3", "pass-three"));
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");

		assertEquals("admin3", BackendUtil.getHome(env).create().login("admin3", "pass-three").getAccount());
		assertNotNull(PCUserUtil.getHome(env).create());
		assertNotNull(MBUserUtil.getHome(env).create());
		assertNotNull(AtomUtil.getHome(env).create());
		assertNotNull(UtilUtil.getHome(env).create());
		assertNotNull(MailManagerUtil.getHome(env).create());
	}
}
