/*
 * Turns license fields into a formatted key string and back, and doubles as a command-line tool
 * for issuing or checking keys. createNewLicense builds a LicenseData, packs it, applies the
 * private key, Base60-encodes the number and groups it for display; decryptLicense hands a key to
 * LicenseData, which undoes these steps with the public key. main consumes optional flags in a
 * fixed order, --unlimited then -v then --verify, takes expiry, mode and user limit from the
 * remaining arguments or defaults, prints the key and in verbose mode decodes it again.
 */
package prisavia.util.license;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import prisavia.exception.license.Base60EncodeException;
import prisavia.exception.license.LicenseInvalidException;
import prisavia.unshipped.MyPrivateKey;
import prisavia.util.rsa.RSA;
import prisavia.util.rsa.RSAPrivateKey;

/**
 * Creates and verifies license keys.
 *
 * @see LicenseData
 */
public final class LicenseManager
{
	/**
	 * Issues a license without a pgkey, which packs as 16 zero bytes.
	 */
	public final String createNewLicense(String mlDomain, int limitUser,
								Calendar expire, int mode, int productId) {
		return createNewLicense(mlDomain, limitUser, expire, mode, productId, null);
	}

	/**
	 * Creates a new license key.
	 * @param mlDomain licensed domain
	 * @param limitUser maximum number of users
	 * @param expire expiry date
	 * @param mode license mode
	 * @param productId product ID
	 * @param pgkey PowerGres key, or null
	 */
	public final String createNewLicense(String mlDomain, int limitUser, Calendar expire,
										 int mode, int productId, String pgkey) {
		// The new LicenseData carries format version 2, so keys issued here use the binary layout.
		LicenseData license = new LicenseData(productId, mlDomain, limitUser, expire, mode, pgkey);
		return encryptLicense(license);
	}
	
	/**
	 * @param code license key
	 * @return the domain stored in the license
	 * @throws LicenseInvalidException if the license is malformed
	 */
	public final String getMlDomain(String code) throws LicenseInvalidException {
		LicenseData license = decryptLicense(code);
		return license.getMlDomain();
	}
	
	/**
	 * The packed bytes start with an ASCII digit, so the BigInteger is positive and round-trips
	 * through toByteArray when decoding.
	 */
	private final String encryptLicense(LicenseData license) {
		byte[] buf = license.pack();
		BigInteger data = new BigInteger(buf);
		RSAPrivateKey key = MyPrivateKey.getKey();
		BigInteger encrypted = RSA.calc(data, key);
		
		String result = null;
		try {
			Base60Encoder b60 = new Base60Encoder();
			result = b60.encode(encrypted);
		} catch (Base60EncodeException e) {
			e.printStackTrace();
		}
		return format(result);
	}
	
	public final LicenseData decryptLicense(String licenseKey)
		throws LicenseInvalidException
	{
		return LicenseData.decryptLicense(licenseKey);
	}
	
	/**
	 * Splits a license key into groups of 8 characters, 7 groups per line.
	 * @param s license key
	 * @return the formatted key
	 */
	private final String format(String s) {
		// For a 60-character key: a space after characters 8, 16, ..., 48, a newline instead of a
		// space after 56, then the last four characters. LicenseData.unformat removes both
		// separators again.
		StringBuffer sb = new StringBuffer();
		for (int i = 1; i <= s.length(); i++) {
			sb.append(s.charAt(i - 1));
			if (i % 56 == 0) {
				sb.append("\n");
			}
			else if (i % 8 == 0) {
				sb.append(" ");
			}	
		}
		return sb.toString();
	}
	
	
	/**
	 * Returns null both for a missing index and a non-String element, so main can test optional
	 * arguments without bounds checks.
	 */
	private static String getString(List list, int index) {
		if (list.size() > index
		 	&& list.get(index) instanceof String)
		{
			return (String)list.get(index);
		}
		
		return null;
	}
	
	/**
	 * Reads a license key from standard input and prints its contents.
	 */
	public static void verifyLicense() {
		// Lines are joined until end of input or the first empty line, so a pasted multi-line key
		// ends with a blank line; spaces within lines are stripped later by unformat. Any failure
		// prints the trace and exits with status 1.
		String licenseKey = null;
		
		StringBuffer buf = new StringBuffer();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			String line;
			while ((line = in.readLine()) != null &&
					line.length() != 0) {
				buf.append(line);
			}
			licenseKey = buf.toString();
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}
		
		try {
			LicenseData data = LicenseData.decryptLicense(licenseKey);
			
			System.out.println("LicenseData(): version = " + data.getVersion());
			System.out.println("LicenseData(): ID = " + data.getProductId());
			System.out.println("LicenseData(): domain = " + data.getMlDomain());
			System.out.println("LicenseData(): user = " + data.getUserNum());
			System.out.println("LicenseData(): expire = " + new SimpleDateFormat("yyyy/MM/dd").format(data.getExpireDate()));
			System.out.println("LicenseData(): type = " + data.getType());
			System.out.println("LicenseData(): PowerGres License = " + data.getPgkey());
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
	
	public static void main(String[] args) throws LicenseInvalidException {
		boolean verbose = false;
		boolean unlimited = false;
		// 32767 is the largest value writeInt accepts for the two-byte user field.
		final int MAX_USER = Short.MAX_VALUE;
		
		LinkedList params = new LinkedList(Arrays.asList(args));
		
		// Flags are consumed from the front in this order, so with -v --unlimited the --unlimited
		// stays in the argument list.
		if (getString(params, 0) != null &&
			getString(params, 0).equals("--unlimited"))
		{
			unlimited = true;
			params.removeFirst();
		}
		
		if (getString(params, 0) != null &&
		    getString(params, 0).equals("-v"))
		{
			verbose = true;
			params.removeFirst();
		}
		
		if (getString(params, 0) != null &&
		    getString(params, 0).equals("--verify"))
		{
			// Reads a key from standard input instead of issuing one, then ends the process.
			verifyLicense();
			System.exit(0);
		}
		
		final String domain = "vendor.example";
		
		Calendar expire = null;
		int mode = LicenseData.PRODUCT_MODE;
		final int productId = 1;
		int user = MAX_USER;
		final String pgkey = "1234567890123456";
		if (unlimited) {
			expire = Calendar.getInstance();
			// 32767 is the largest year the two-byte field accepts; month 11 is December in
			// Calendar's zero-based numbering.
			expire.set(32767, 11, 31);
			mode = LicenseData.UNLIMITED_MODE;
			user = MAX_USER;
		} else {
			if (getString(params, 1) != null) {
				try {
					Date date = new SimpleDateFormat("yyyy/MM/dd").parse(getString(params, 0));
					expire = Calendar.getInstance();
					expire.setTime(date);
				} catch (ParseException e) {
					e.printStackTrace();
					System.exit(1);
				}
			}
			// Without a parsed date the expiry falls back to a fixed date; month 1 here means
			// February.
			if (expire == null) {
				final int exYear = 2000;
				final int exMonth = 1;
				final int exDay = 1;
				expire = Calendar.getInstance();
				expire.set(exYear, exMonth, exDay);
			}
			
			if (getString(params, 2) != null) {
				mode = Integer.parseInt(getString(params, 1));
			} else {
				mode = LicenseData.PRODUCT_MODE;
			}
			// keep the default user limit if none is given
			try {
				// A missing argument makes parseInt throw, and the empty catch leaves user at
				// MAX_USER.
				user = Integer.parseInt(getString(params, 2));
			} catch (Exception e) {
			}
		}
		
		if (verbose) {
			System.out.println("Creating License\u3000for the Blog Engine application...");
			System.out.println("domain = " + domain);
			System.out.println("user   = " + user);
			System.out.println("expire = " + new SimpleDateFormat("yyyy/MM/dd").format(expire.getTime()));
			System.out.println("type   = " + mode);
		}
		
		LicenseManager lman = new LicenseManager();
		String licKey = lman.createNewLicense(domain, user, expire, mode, productId, pgkey);
		
		if (verbose) {
			System.out.println("License key generated successfully.");
			System.out.println("LICENSE_KEY--------");
		}
		System.out.println(licKey);
		if (verbose) {
			System.out.println("-------------------");
			System.out.println("Vefirfing the generated license...");
			// Runs the full reverse path on the fresh key; a layout or key mismatch surfaces as
			// LicenseInvalidException thrown from main.
			LicenseData data = LicenseData.decryptLicense(licKey);
			
			System.out.println("LicenseData(): version = " + data.getVersion());
			System.out.println("LicenseData(): ID = " + data.getProductId());
			System.out.println("LicenseData(): domain = " + data.getMlDomain());
			System.out.println("LicenseData(): user = " + data.getUserNum());
			System.out.println("LicenseData(): expire = " + new SimpleDateFormat("yyyy/MM/dd").format(data.getExpireDate()));
			System.out.println("LicenseData(): type = " + data.getType());
			System.out.println("Finished successfully.");
		}
	}
}
