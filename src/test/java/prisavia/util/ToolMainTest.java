/*
 * Drives command-line mains and web-tier helpers from the test JVM. out swaps System.out for a
 * buffer so a main's printed text can be compared, and child starts a separate JVM on the test
 * classpath when the main may exit the process. The single-sign-on test builds its cookie with
 * encrypt and cbChar and hands it over through a proxy request that only answers getCookies. The
 * tests that change shared properties either set the LDAP keys before LDAPAuthenticator loads or
 * restore the key they changed.
 */
package prisavia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import prisavia.ContainerTestCase;
import prisavia.data.Service;
import prisavia.util.license.BECustomerNumberUtil;
import prisavia.util.license.Base60Encoder;
import prisavia.util.rsa.RSA;

/** The command-line mains and the web-tier helpers. */
public class ToolMainTest extends ContainerTestCase {

	/**
	 * Lets a lambda that throws checked exceptions stand in for a main call.
	 */
	interface Main {
		void run() throws Exception;
	}

	/** Runs a main in this JVM and returns what it printed. */
	static String out(Main main) throws Exception {
		PrintStream saved = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// With autoflush on, every println reaches the buffer; the finally block restores the
		// stream even when the main throws.
		System.setOut(new PrintStream(buf, true));
		try {
			main.run();
		} finally {
			System.setOut(saved);
		}
		return buf.toString();
	}

	/** Runs a main in a child JVM (LicenseManager calls System.exit); returns exit code + output. */
	static String child(String stdin, String mainClass, String... args) throws Exception {
		// Four fixed slots hold the java launcher, -cp, the classpath and the class name, followed
		// by the arguments.
		String[] cmd = new String[4 + args.length];
		cmd[0] = System.getProperty("java.home") + "/bin/java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = mainClass;
		System.arraycopy(args, 0, cmd, 4, args.length);
		// stderr is merged into stdout so that exception traces appear in the returned text.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// Closing stdin after writing gives the child an end of input.
		try (OutputStream in = p.getOutputStream()) {
			in.write(stdin.getBytes(StandardCharsets.US_ASCII));
		}
		String output = new String(readAll(p), StandardCharsets.UTF_8);
		// Output is read before waitFor so the child is not left writing to a full pipe; the
		// result is the exit code, a newline, then the output, e.g. 1 followed by the trace.
		return p.waitFor() + "\n" + output;
	}

	static byte[] readAll(Process p) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = p.getInputStream().read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}

	@Test
	public void licenseManagerRejectsNonKeysAndCannotMakeOne() throws Exception {
		// Stdin is either an encoding of the number 1 or plain text, each followed by two
		// newlines; both must exit with 1 and report Invalid version.
		String key = new Base60Encoder().encode(BigInteger.ONE) + "\n\n";
		for (String input : new String[] {key, "not a licence key\n\n"}) {
			String r = child(input, "prisavia.util.license.LicenseManager", "--verify");
			assertTrue(r, r.startsWith("1\n"));
			assertTrue(r, r.contains("LicenseInvalidException: Invalid version."));
			assertFalse(r, r.contains("LicenseData(): "));
		}
		// -v must exit with 1 because no signing key is available, and must print no generated
		// key.
		String r = child("", "prisavia.util.license.LicenseManager", "-v");
		assertTrue(r, r.startsWith("1\n"));
		assertTrue(r, r.contains("licence signing key not available"));
		assertFalse(r, r.contains("License key generated"));
	}

	@Test
	public void ldapAuthenticatorChecksThePasswordAgainstTheDirectory() throws Exception {
		InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		InMemoryDirectoryServer ds = new InMemoryDirectoryServer(cfg);
		ds.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
		ds.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
		for (String uid : new String[] {"taro", "hanako"}) {
			ds.add("dn: uid=" + uid + ",ou=people,dc=example,dc=com", "objectClass: inetOrgPerson",
					"uid: " + uid, "cn: " + uid, "sn: " + uid, "userPassword: pw-" + uid);
		}
		// The finally block shuts the directory down even when an assert fails.
		ds.startListening();
		try {
			// the settings LDAPAuthenticator reads once, on the shared Properties before it loads
			Properties props = PropertyManager.getProperties();
			props.setProperty("ib.ldap-type", "ldap");
			props.setProperty("ib.ldap-host", "127.0.0.1");
			props.setProperty("ib.ldap-port", String.valueOf(ds.getListenPort()));
			props.setProperty("ib.ldap-basedn", "ou=people,dc=example,dc=com");
			props.setProperty("ib.ldap-userid", "uid");

			// main prints the boolean result: a wrong password, an unknown user and an empty
			// password each print false.
			assertEquals("LDAP authentication: true", out(() -> LDAPAuthenticator.main(new String[] {"taro", "pw-taro"})).trim());
			assertEquals("LDAP authentication: true", out(() -> LDAPAuthenticator.main(new String[] {"hanako", "pw-hanako"})).trim());
			assertEquals("LDAP authentication: false", out(() -> LDAPAuthenticator.main(new String[] {"taro", "pw-hanako"})).trim());
			assertEquals("LDAP authentication: false", out(() -> LDAPAuthenticator.main(new String[] {"nobody", "pw-taro"})).trim());
			assertEquals("LDAP authentication: false", out(() -> LDAPAuthenticator.main(new String[] {"taro", ""})).trim());
		} finally {
			ds.shutDown(true);
		}
	}

	@Test
	public void encoderMainPrintsWhatDecodeReadsBack() throws Exception {
		for (int id : new int[] {1000, 424242}) {
			// The printed line has the form encode <id> : <code>, and the code after " : " must
			// decode back to the id.
			String line = out(() -> Encoder.main(new String[] {String.valueOf(id)})).trim();
			assertTrue(line, line.startsWith("encode " + id + " : "));
			assertEquals(id, Encoder.decode(line.substring(line.indexOf(" : ") + 3)));
		}
	}

	@Test
	public void rsaSelfTestSucceeds() throws Exception {
		// -n runs the self-test; with no arguments nothing is printed.
		String printed = out(() -> RSA.main(new String[] {"-n"}));
		assertTrue(printed, printed.contains("OK, Test Success."));
		assertEquals("", out(() -> RSA.main(new String[0])));
	}

	/** Encodes the way CBCrypt.decrypt2 decodes: two hex digits a char, checksum, key. */
	static String encrypt(String plain) {
		StringBuilder sb = new StringBuilder();
		int sum = 0;
		for (char c : plain.toCharArray()) {
			// Each char becomes two upper-case hex digits, each mapped through cbChar(digit - '0'
			// + 1); for 'A', hex 41 gives '4' → cbChar(5) = F and '1' → cbChar(2) = C.
			for (char hex : String.format("%02X", (int) c).toCharArray()) {
				sb.append(cbChar(hex - '0' + 1));
				sum += hex;
			}
		}
		// Appends the sum of the hex digit chars mod 47, then cbChar(0) = A; for "A" the sum is 52
		// + 49 = 101, 101 % 47 = 7 → H, so "A" encodes to FCHA.
		return sb.append(cbChar(sum % 47)).append(cbChar(0)).toString();
	}

	static char cbChar(int n) {
		// 0 to 25 map to A to Z and 26 up to a onward, then I, O and l are swapped for v, w and x,
		// e.g. cbChar(8) gives v.
		char c = (char) (n < 26 ? 'A' + n : 'a' + n - 26);
		return c == 'I' ? 'v' : c == 'O' ? 'w' : c == 'l' ? 'x' : c;
	}

	/** The cookie the single-sign-on site sets: account:password hash:expiry:key. */
	static Cookie ssoCookie(String account, String commonPassword) throws Exception {
		// The private constant is read by reflection so the test uses the manager's own value
		// without copying it.
		Field magic = CBCookieManager.class.getDeclaredField("MAGIC_WORD");
		magic.setAccessible(true);
		String expire = "20991231235959";
		// The key is the CBMd5 string of account, hashed common password, expiry and that constant
		// joined by colons; the cookie carries account, a hash of pw-<account>, expiry and the
		// key.
		String key = new CBMd5(account + ":" + new CBMd5(commonPassword).getEncodeString() + ":" + expire + ":" + magic.get(null)).getEncodeString();
		return new Cookie("CB_CLOGIN", encrypt(account + ":" + new CBMd5("pw-" + account).getEncodeString() + ":" + expire + ":" + key));
	}

	static HttpServletRequest request(Cookie... cookies) {
		// The proxy returns the given cookies for getCookies and null for every other method.
		return (HttpServletRequest) Proxy.newProxyInstance(ToolMainTest.class.getClassLoader(),
				new Class[] {HttpServletRequest.class},
				(proxy, method, args) -> method.getName().equals("getCookies") ? cookies : null);
	}

	@Test
	public void singleSignOnCookieGivesTheLoginName() throws Exception {
		Service service = backend().getService();
		// The shared password is saved through Backend and read back through PCUser, so both sides
		// use the stored value.
		service.setCbCommonPassword("shared-secret");
		backend().updateService(service);
		String password = pcUser().getService().getCbCommonPassword();

		for (String account : new String[] {"taro", "hanako"}) {
			CBCookieManager m = CBCookieManager.getInstance(
					request(new Cookie("JSESSIONID", "x"), ssoCookie(account, password)), null, password);
			assertNotNull(m);
			assertEquals(account, m.DecodeCookie().split(":")[0]);
		}
		// signed with another password, or altered: no login
		assertNull(CBCookieManager.getInstance(request(ssoCookie("taro", "other")), null, password));
		Cookie altered = ssoCookie("taro", password);
		// Replacing the first character alters the encoded value, so no manager is returned; a
		// request with no cookies also gives null.
		altered.setValue("B" + altered.getValue().substring(1));
		assertNull(CBCookieManager.getInstance(request(altered), null, password));
		assertNull(CBCookieManager.getInstance(request(), null, password));
	}

	@Test
	public void customerNumberFileIsReadAndRewritten() throws Exception {
		Properties props = PropertyManager.getProperties();
		// The shipped path is kept so the finally block can restore it for other tests.
		String shipped = props.getProperty("ib.customer-number-path");
		Path file = Files.createTempFile("customer-number", ".txt");
		try {
			props.setProperty("ib.customer-number-path", file.toString());
			Files.write(file, "C-0001\n".getBytes(StandardCharsets.US_ASCII));
			BECustomerNumberUtil util = new BECustomerNumberUtil();
			assertEquals("C-0001", util.getCustomerNumber());
			util.updateCustomerNumber("C-0002");
			assertEquals("C-0002", util.getCustomerNumber());
			// A fresh instance reads the same value, so the update reached the file.
			assertEquals("C-0002", new BECustomerNumberUtil().getCustomerNumber());

			Files.delete(file);
			try {
				new BECustomerNumberUtil();
				fail("a missing customer number file was read");
			} catch (NullPointerException expected) {
				// The constructor is expected to throw NullPointerException with a message naming
				// the missing path.
				assertTrue(expected.getMessage(), expected.getMessage().contains(file.toString()));
			}
		} finally {
			Files.deleteIfExists(file);
			props.setProperty("ib.customer-number-path", shipped);
		}
		// After the property is restored, the shipped path is checked not to exist on disk.
		assertFalse(new File(shipped).exists());
	}
}
