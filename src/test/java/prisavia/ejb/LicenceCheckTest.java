/*
 * Checks the licence rules. The count of members under licence follows member status, and
 * License.getInstance refuses both a missing file and a file that holds no key. Every bean's
 * checkLicense call fails at the remote caller. The licence path property is changed for one check
 * and set back in a finally block.
 */
package prisavia.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;

import prisavia.ContainerTestCase;
import prisavia.data.Member;
import prisavia.exception.license.LicenseInvalidException;
import prisavia.util.Encoder;
import prisavia.util.PropertyManager;
import prisavia.util.license.License;
import prisavia.util.license.LicenseCriteria;
import prisavia.util.license.LicenseCriteriaAddUser;
import prisavia.util.license.LicenseCriteriaLogin;

/**
 * The licence check stays in force. The licence cipher is a stand-in that refuses, so no
 * licence can be read; the tests begin behind the check.
 */
public class LicenceCheckTest extends ContainerTestCase {

	/**
	 * Lets the lambdas below throw checked exceptions, which Runnable cannot.
	 */
	interface Call {
		void run() throws Exception;
	}

	/**
	 * Passes only on RemoteException. A normal return fails through fail, and any other exception
	 * propagates out and fails the test.
	 */
	static void refused(Call call) throws Exception {
		try {
			call.run();
			fail("the licence check let the call pass");
		} catch (RemoteException expected) {
			// a bean's failure reaches the remote caller as RemoteException
		}
	}

	static Member member(String account) {
		Member m = new Member();
		m.setAccount(account);
		// The password is stored as the MD5 hex of "pw-" followed by the account.
		m.setPassword(DigestUtils.md5Hex("pw-" + account));
		m.setNicName(account);
		m.setPcEmail(account + "@example.com");
		m.setBlogReaderAcceptFlag(Boolean.TRUE);
		m.setBlogRegistAcceptFlag(Boolean.TRUE);
		return m;
	}

	@Test
	public void membersUnderLicenceAreTheActiveOnes() throws Exception {
		Backend b = backend();
		for (String account : new String[] {"lic-a", "lic-b", "lic-c", "lic-d"}) {
			b.addMember(member(account));
		}
		assertEquals(4, b.getMemberCountUnderLicense());

		// 3: suspended, 5: withdrawn (the account is renamed); neither counts
		Map status = new HashMap();
		// Each value is the encoded member id followed by one status digit; the key is the row
		// index.
		status.put("0", Encoder.encode(b.getMemberByAccount("lic-c").getMemberId().intValue()) + "3");
		status.put("1", Encoder.encode(b.getMemberByAccount("lic-d").getMemberId().intValue()) + "5");
		b.updateMemberStatus(status);
		// Four active members minus the suspended and the withdrawn one leaves 2.
		assertEquals(2, b.getMemberCountUnderLicense());
	}

	@Test
	public void noLicenceCanBeLoadedAndTheBeansRefuseWithoutOne() throws Exception {
		Properties props = PropertyManager.getProperties();
		String path = props.getProperty("ib.license-path");
		// Precondition: the configured licence file must not exist.
		assertFalse(new File(path).exists());
		try {
			License.getInstance();
			fail("a licence was loaded from a missing file");
		} catch (LicenseInvalidException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains(path));
		}
		// a file holding text that is not a key is refused the same way
		props.setProperty("ib.license-path", new File("pom.xml").getAbsolutePath());
		try {
			License.getInstance();
			fail("a licence was loaded from a file that holds no key");
		} catch (LicenseInvalidException expected) {
		} finally {
			props.setProperty("ib.license-path", path);
		}

		final LicenseCriteria login = new LicenseCriteriaLogin();
		final LicenseCriteria addUser = new LicenseCriteriaAddUser(1);
		// Login criteria and adding-one-user criteria are both refused, even with a null first
		// argument.
		refused(() -> backend().checkLicense(null, login));
		refused(() -> pcUser().checkLicense(null, login));
		refused(() -> mbUser().checkLicense(null, login));
		refused(() -> util().checkLicense(null, login));
		refused(() -> util().checkLicense(null, addUser));
	}
}
