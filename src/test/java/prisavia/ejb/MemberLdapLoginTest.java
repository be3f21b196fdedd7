/*
 * Runs the member login of PCUser and MBUser against an in-memory LDAP directory that starts on a
 * loopback port for the whole class. startDirectory fills the directory with two people and points
 * the shared properties at it before the test body reaches a bean. The test then adds the same
 * accounts to the database with different passwords, so success with the directory password and
 * refusal of the database one show which store is checked. Finally it suspends one member through
 * the back office to show the member status still counts after the directory accepts the password.
 */
package prisavia.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Collections;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import prisavia.ContainerTestCase;
import prisavia.exception.InvalidLoginException;
import prisavia.util.Encoder;
import prisavia.util.PropertyManager;

/**
 * With ib.ldap-type=ldap, members log in with their directory password. The shipped file keeps
 * ib.ldap-type=off; this class, in its own JVM, sets the keys on the shared properties before the
 * beans first touch LDAPAuthenticator, which reads them once.
 */
public class MemberLdapLoginTest extends ContainerTestCase {

	/**
	 * Shared by the setup and teardown, so the listener stays up for every test in the class.
	 */
	static InMemoryDirectoryServer ldap;

	@BeforeClass
	public static void startDirectory() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		// Port 0 lets the system pick a free port; the chosen port is read back with getListenPort
		// once listening has started.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", java.net.InetAddress.getLoopbackAddress(), 0, null));
		ldap = new InMemoryDirectoryServer(config);
		// Entries go in parent first: the base entry and the people unit must exist before the
		// user entries beneath them.
		ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
		ldap.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
		for (String uid : new String[] {"dir1", "dir2"}) {
			// Each user's directory password is ldap- plus the uid, so dir1 logs in with
			// ldap-dir1.
			ldap.add("dn: uid=" + uid + ",ou=people,dc=example,dc=com", "objectClass: inetOrgPerson",
					"uid: " + uid, "cn: " + uid, "sn: " + uid, "userPassword: ldap-" + uid);
		}
		ldap.startListening();

		// The keys go on the Properties object PropertyManager hands out, which is shared by later
		// readers, instead of a separate copy.
		Properties p = PropertyManager.getProperties();
		p.setProperty("ib.ldap-type", "ldap");
		p.setProperty("ib.ldap-host", "127.0.0.1");
		p.setProperty("ib.ldap-port", String.valueOf(ldap.getListenPort()));
		p.setProperty("ib.ldap-basedn", "ou=people,dc=example,dc=com");
		p.setProperty("ib.ldap-userid", "uid");
	}

	@AfterClass
	public static void stopDirectory() {
		// The true argument also closes client connections that are still open.
		ldap.shutDown(true);
	}

	@Test
	public void membersLogInWithTheirDirectoryPassword() throws Exception {
		PCUser pc = pcUser();
		MBUser mb = mbUser();
		// the members exist here too, with other passwords in member_master
		pc.addMember(MemberAccountTest.member("dir1", "db-dir1", "dir1@example.com", null));
		pc.addMember(MemberAccountTest.member("dir2", "db-dir2", null, "dir2@mobile.example.com"));

		// Both the PC and the mobile bean accept the directory password and return the member's
		// account.
		assertEquals("dir1", pc.login("dir1", "ldap-dir1").getAccount());
		assertEquals("dir2", pc.login("dir2", "ldap-dir2").getAccount());
		assertEquals("dir1", mb.login("dir1", "ldap-dir1").getAccount());
		assertEquals("dir2", mb.login("dir2", "ldap-dir2").getAccount());
		// The database password db-dir1 is refused, so member_master's password plays no part
		// here; another user's password, an empty password and an unknown account are refused too.
		assertThrows(InvalidLoginException.class, () -> pc.login("dir1", "db-dir1"));
		assertThrows(InvalidLoginException.class, () -> mb.login("dir2", "ldap-dir1"));
		assertThrows(InvalidLoginException.class, () -> pc.login("dir1", ""));
		assertThrows(InvalidLoginException.class, () -> mb.login("nobody", "ldap-dir1"));

		// a member the back office has suspended is refused though the directory takes the password
		int dir2 = pc.getMemberByAccount("dir2").getMemberId().intValue();
		// The map is keyed by account, and its value is the encoded member id followed by status
		// id 3; the asserts below show that member is then refused by both beans.
		backend().updateMemberStatus(Collections.singletonMap("dir2", Encoder.encode(dir2) + "3"));
		assertThrows(InvalidLoginException.class, () -> pc.login("dir2", "ldap-dir2"));
		assertThrows(InvalidLoginException.class, () -> mb.login("dir2", "ldap-dir2"));
	}
}
