/*
 * Holds one license's fields and converts them to and from a packed byte form that LicenseManager
 * turns into a key with its private key. A license is either built from its fields, which stamps
 * format version 2, or rebuilt from packed bytes whose first byte, an ASCII digit, picks the
 * colon-separated text layout of version 1 or the fixed-width binary layout of version 2. pack()
 * writes whichever layout matches the stored version, so a license read from version 1 bytes is
 * packed again as text. decryptLicense turns a formatted key string back into a license by
 * stripping whitespace, Base60-decoding it, applying the embedded public key and unpacking the
 * result.
 */
package prisavia.util.license;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import prisavia.exception.license.Base60EncodeException;
import prisavia.exception.license.LicenseInvalidException;
import prisavia.util.rsa.RSA;
import prisavia.util.rsa.RSAPublicKey;

public final class LicenseData
{
	/**
	 * Stamped by the field constructor, so pack() on a newly built license uses packV2.
	 */
	public static final int LICENSE_VERSION = 2;
	/**
	 * The three accepted modes; the byte-array constructor rejects any other value, and
	 * UNLIMITED_MODE makes unpackV2 raise the user limit to Integer.MAX_VALUE.
	 */
	public final static int TRIAL_MODE       = 0;
	public final static int PRODUCT_MODE     = 1;
	public final static int UNLIMITED_MODE   = 2;
	
	private static final String SEPARATOR = ":";
	
	/**
	 * Initial capacity of the packV2 buffer; the binary layout is 1+4+128+2+4+1+16+3 = 159 bytes,
	 * so it fits.
	 */
	private static final int PACKED_KEY_SIZE = 160;
	/**
	 * The pgkey takes 16 bytes in the binary layout and is shown as four hyphen-joined groups of
	 * PGKEY_WORD_SIZE = 4 characters, e.g. 1234-5678-9012-3456.
	 */
	private static final int PGKEY_SIZE = 16;
	private static final int PGKEY_WORD_SIZE = PGKEY_SIZE / 4;
	/**
	 * Number of running byte sums appended to a version 2 license; byte i is added into sum i % 3.
	 */
	private static final int CHECKSUM_SIZE = 3;
	
	/** バージョン */
	private int version = 0;
	/** プロダクトID */
	private int productId = 0;
	/** Licensed domain */
	private String mlDomain = "";
	/** Maximum number of users */
	private int limitUser = 0;
	/** Expiry date */
	private Calendar expire;
	/** License mode */
	private int mode = -1;
	/** PowerGres key */
	private String pgkey = null;
	
	/**
	 * Stores the arguments without validation; the limit, product ID and mode are only checked
	 * when pack() writes them or when the bytes are read back.
	 */
	public LicenseData(int productId, String mlDomain, int limitUser, Calendar expire, int mode, String pgkey)
	{
		version = LICENSE_VERSION;
		this.productId = productId;
		this.mlDomain = mlDomain;
		this.limitUser = limitUser;
		this.expire = expire;
		this.mode = mode;
		this.pgkey = pgkey;
	}
	
	/**
	 * Builds the license from its packed form.
	 * @param packedLicense packed license bytes
	 * @throws LicenseInvalidException if the license is malformed
	 */
	protected LicenseData(byte[] packedLicense) throws LicenseInvalidException
	{
		// the first byte holds the format version as an ASCII digit
		int version = packedLicense[0] - '0';
		// Unpacking fills the instance fields, and the checks below then run on the result for
		// both layouts.
		if (version == 1) {
			unpackV1(packedLicense);
		} else if (version == 2) {
			unpackV2(packedLicense);
		} else {
			throw new LicenseInvalidException("Invalid version.");
		}
		
		// For unlimited mode unpackV2 has already replaced the limit with Integer.MAX_VALUE, so it
		// passes this check.
		if (limitUser <= 0) {
			throw new LicenseInvalidException("Invalid user limit.");
		}
		if (productId <= 0) {
			throw new LicenseInvalidException("Invalid product ID.");
		}
		if (mode != TRIAL_MODE && mode != PRODUCT_MODE && mode != UNLIMITED_MODE) {
			throw new LicenseInvalidException("Invalid license mode.");
		}
	}
	
	/**
	 * Parses version:productId:domain:limit:year:month:day:mode[:pgkey] as written by packV1, with
	 * the month in Calendar's zero-based numbering. Non-numeric fields become
	 * LicenseInvalidException; a missing token surfaces as the tokenizer's NoSuchElementException.
	 */
	private void unpackV1(byte[] packedLicense)
		throws LicenseInvalidException
	{
		try {
			StringTokenizer st = new StringTokenizer(new String(packedLicense), SEPARATOR);
			
			version = Integer.parseInt(st.nextToken());
			productId = Integer.parseInt(st.nextToken());
			mlDomain = st.nextToken();
			limitUser = Integer.parseInt(st.nextToken());
			
			int year = Integer.parseInt(st.nextToken());
			int month = Integer.parseInt(st.nextToken());
			int day = Integer.parseInt(st.nextToken());
			// getInstance starts at the current time and only the date is replaced; isExpired
			// later sets the time of day.
			expire = Calendar.getInstance();
			expire.set(year, month, day);
			
			int mode = Integer.parseInt(st.nextToken());
			this.mode = mode;
			
			// the PowerGres key is optional
			if (st.hasMoreTokens()) {
				String pgkey = st.nextToken();
				this.pgkey = pgkey;
			}
		} catch (NumberFormatException e) {
			throw new LicenseInvalidException("Number format error.");
		}	
	}
	
	/**
	 * Reads the version 2 layout in the order packV2 writes it, then verifies the trailing
	 * checksum. An IllegalArgumentException from the pgkey read is rethrown as
	 * LicenseInvalidException keeping its message.
	 */
	private void unpackV2(byte[] packedLicense)
		throws LicenseInvalidException
	{
		// reads little-endian fields from the packed binary license
		class LicenseByteArrayInputStream extends ByteArrayInputStream {
			LicenseByteArrayInputStream(byte[] buf) {
				super(buf);
			}
			
			/**
			 * Assembles an unsigned little-endian value: bytes 0x34 0x12 with length 2 give 0x34 +
			 * 0x12 * 256 = 0x1234.
			 */
			int readInt(int length) {
				int mul = 1;
				int data = 0;
				for (int i = 0; i < length; i++) {
					int d = read();
					data += d * mul;
					mul <<= 8;
				}
				return data;
			}
			
			/**
			 * Reads a fixed-width field and cuts at the first NUL padding byte from writeString,
			 * so "a.b" padded to 128 bytes comes back as "a.b".
			 */
			String readString(int length) {
				byte[] buf = new byte[length];
				read(buf, 0, length);
				String str = new String(buf);
				int pos = str.indexOf('\0');
				if (pos > 0) {
					return str.substring(0, pos);
				}
				return str;
			}
			
			/**
			 * Mirrors writeCalendar: two-byte year, one-byte zero-based month, one-byte day.
			 */
			Calendar readCalendar() {
				int year = readInt(2);
				int month = readInt(1);
				int day = readInt(1);
				Calendar cal = Calendar.getInstance();
				cal.set(year, month, day);
				return cal;
			}
			
			/**
			 * Joins the 16 bytes as four groups of four with hyphens, then classifies by the first
			 * NUL: none gives the key, a leading NUL (the zero fill writePgkey uses for a null
			 * key) gives null, and a NUL anywhere else is rejected.
			 */
			String readPgkey()
				throws IllegalArgumentException
			{
				StringBuffer sb = new StringBuffer();
				byte[] buf = new byte[PGKEY_SIZE];
				read(buf, 0, PGKEY_SIZE);
				for (int offset = 0; offset < PGKEY_SIZE; offset += PGKEY_WORD_SIZE) {
					sb.append(new String(buf, offset, PGKEY_WORD_SIZE));
					sb.append("-");
				}
				// Drops the hyphen left after the fourth group.
				sb.deleteCharAt(sb.length() - 1);
				String pgKey = sb.toString();
				
				// all zero bytes means no key
				int pos = pgKey.indexOf('\0');
				if (pos == 0) {
					return null;
				} else if (pos == -1) {
					return pgKey;
				} else {
					throw new IllegalArgumentException("Invalid PowerGres Key.");
				}
			}
			
			/**
			 * Reads the three stored bytes after the pgkey, then recomputes the sums over every
			 * byte except the last three of the whole array (count is its length) and compares
			 * them.
			 */
			boolean isValidCheckSum() {
				byte[] storedCheckSum = new byte[CHECKSUM_SIZE];
				read(storedCheckSum, 0, CHECKSUM_SIZE);
				byte[] checkSum = new byte[CHECKSUM_SIZE];
				for (int i = 0; i < count - CHECKSUM_SIZE; i++) {
					// Byte additions wrap modulo 256 exactly as in addCheckSum, so overflow does
					// not affect the comparison.
					checkSum[i % CHECKSUM_SIZE] += buf[i];
				}
				for (int i = 0; i < CHECKSUM_SIZE; i++) {
					if (checkSum[i] != storedCheckSum[i]) {
						return false;
					}
				}
				return true;
			}
		}
		
		LicenseByteArrayInputStream in = new LicenseByteArrayInputStream(packedLicense);
		
		try {
			// The version byte is an ASCII digit, so '2' (50) becomes 2.
			version = in.readInt(1) - '0';
			productId = in.readInt(4);
			mlDomain = in.readString(128);
			limitUser = in.readInt(2);
			expire = in.readCalendar();
			mode = in.readInt(1);
			pgkey = in.readPgkey();
			
			if (!in.isValidCheckSum()) {
				throw new LicenseInvalidException("Invalid check sum.");
			}
		} catch (IllegalArgumentException e) {
			if (e.getMessage() == null) {
				throw new LicenseInvalidException("IllegalArgument.");
			} else {
				throw new LicenseInvalidException(e.getMessage());
			}
		}
		
		// Applied after the checksum check, overriding whatever limit was stored.
		if (mode == UNLIMITED_MODE) {
			limitUser = Integer.MAX_VALUE;
		}
	}
	
	/**
	 * @return packed license in the text format
	 */
	private byte[] packV1() {
		// Fields go in the order unpackV1 reads them; the pgkey is appended only when non-empty,
		// matching its optional last token.
		StringBuffer buf = new StringBuffer();
		buf.append(version);
		buf.append(SEPARATOR);
		buf.append(productId);
		buf.append(SEPARATOR);
		buf.append(mlDomain);
		buf.append(SEPARATOR);
		buf.append(limitUser);
		buf.append(SEPARATOR);
		buf.append(expire.get(Calendar.YEAR));
		buf.append(SEPARATOR);
		buf.append(expire.get(Calendar.MONTH));
		buf.append(SEPARATOR);
		buf.append(expire.get(Calendar.DAY_OF_MONTH));
		buf.append(SEPARATOR);
		buf.append(mode);
		if (pgkey != null && pgkey.length() > 0) {
			buf.append(SEPARATOR);
			buf.append(pgkey);
		}
		return buf.toString().getBytes();
	}
	
	/**
	 * Writes the binary layout in the order unpackV2 reads it and finishes with a checksum over
	 * everything written before.
	 */
	private byte[] packV2() {
		class LicenseByteArrayOutputStream extends ByteArrayOutputStream {
			LicenseByteArrayOutputStream() {
				super(PACKED_KEY_SIZE);
			}
			
			/**
			 * Writes low byte first. The value must fit the signed range of the width: length 2
			 * allows up to (1 << 15) - 1 = 32767, length 1 up to 127; otherwise an
			 * IllegalArgumentException with no message.
			 */
			void writeInt(int data, int length) {
				if (data < 0 ||
				    data > (1 << (length * 8 - 1)) - 1)
				{
					throw new IllegalArgumentException();
				}
				for (int i = 0; i < length; i++) {
					write(data & 0xFF);
					data = data >>> 8;
				}
			}
			
			/**
			 * Pads with zero bytes to the fixed width; a string whose default-charset bytes exceed
			 * the width is rejected.
			 */
			void writeString(String data, int length) {
				byte[] buf = data.getBytes();
				if (buf.length > length) {
					throw new IllegalArgumentException();
				}
				
				byte[] padding = new byte[length - buf.length];
				write(buf);
				write(padding);
			}
			
			/**
			 * Strips hyphens, so 1234-5678-9012-3456 and 1234567890123456 pack the same; the
			 * result must be exactly 16 bytes, so an empty string is rejected. A null key writes
			 * 16 zero bytes, which readPgkey turns back into null.
			 */
			void writePgkey(String data) {
				byte[] buf = null;
				if (data != null && data.length() >= 0) {
					StringTokenizer st = new StringTokenizer(data, "-");
					StringBuffer sb = new StringBuffer();
					while (st.hasMoreTokens()) {
						sb = sb.append(st.nextToken());
					}
					buf = sb.toString().getBytes();
					if (buf.length != PGKEY_SIZE) {
						throw new IllegalArgumentException("Invalid PowerGres Key.");
					}
				} else {
					buf = new byte[PGKEY_SIZE];
				}
				write(buf);
			}
			
			void writeCalendar(Calendar data) {
				writeInt(data.get(Calendar.YEAR), 2);
				writeInt(data.get(Calendar.MONTH), 1);
				writeInt(data.get(Calendar.DAY_OF_MONTH), 1);
			}
			
			/**
			 * Must run last, because unpackV2 compares it against the sums of all preceding bytes.
			 */
			void addCheckSum() {
				byte[] checkSum = new byte[CHECKSUM_SIZE];
				for (int i = 0; i < size(); i++) {
					checkSum[i % CHECKSUM_SIZE] += buf[i];
				}
				write(checkSum);
			}
			
			/**
			 * Routes to write(byte[], int, int), which declares no IOException, so the helpers
			 * need no try block.
			 */
			@Override
			public void write(byte[] data) {
				write(data, 0, data.length);
			}
		}
		
		LicenseByteArrayOutputStream out = new LicenseByteArrayOutputStream();
		
		// Stored as the ASCII digit that the byte-array constructor tests first.
		out.writeInt(version + '0', 1);
		out.writeInt(productId, 4);
		out.writeString(mlDomain, 128);
		out.writeInt(limitUser, 2);
		out.writeCalendar(expire);
		out.writeInt(mode, 1);
		out.writePgkey(pgkey);
		out.addCheckSum();
		
		return out.toByteArray();
	}
	
	/**
	 * Picks the layout from the stored version; any other version yields null.
	 */
	public byte[] pack() {
		if (version == 1) {
			return packV1();
		} else if (version == 2) {
			return packV2();
		}
		
		return null;
	}
	
	/**
	 * @return whether the license has expired
	 */
	public boolean isExpired() {
		// Moves the stored Calendar itself to 23:59:59, so later getExpireDate calls return that
		// time of day too; the license counts as expired once now is strictly later.
		Date now = new Date();
		// the license stays valid until the end of the expiry day
		expire.set(Calendar.HOUR_OF_DAY, 23);
		expire.set(Calendar.MINUTE, 59);
		expire.set(Calendar.SECOND, 59);
		if (now.compareTo(expire.getTime()) > 0) {
			return true;
		}
		return false;
	}
	
	public int getVersion() {
		return version;
	}
	public String getMlDomain() {
		return mlDomain;
	}
	public int getUserNum() {
		return limitUser;
	}
	public Date getExpireDate() {
		return expire.getTime();
	}
	public int getProductId() {
		return productId;
	}
	public int getType() {
		return mode;
	}
	/**
	 * An empty key is reported as null, the same as an absent one.
	 */
	public String getPgkey() {
		if (pgkey != null && pgkey.length() > 0) {
			return pgkey;
		}
		return null;
	}
	
	/**
	 * Decodes a license key.
	 * @param licenseKey formatted license key
	 * @return the decoded license
	 * @throws LicenseInvalidException if the license is malformed
	 */
	static final LicenseData decryptLicense(String licenseKey)
		throws LicenseInvalidException
	{
		// Reverses LicenseManager's encryption. If Base60 decoding throws, the trace is printed
		// and ZERO goes on; its single zero byte fails the version check, giving
		// LicenseInvalidException.
		String str = unformat(licenseKey);
		BigInteger encrypted = BigInteger.ZERO;
		try {
			Base60Encoder b60 = new Base60Encoder();
			encrypted = b60.decode(str);
		} catch (Base60EncodeException e) {
			e.printStackTrace();
		}
		
		RSAPublicKey key = getKey();
		BigInteger data = RSA.calc(encrypted, key);
		// The packed bytes began with an ASCII digit (high bit clear), so the minimal
		// two's-complement form has no extra leading byte and the version digit is element 0.
		byte[] packed = data.toByteArray();
		LicenseData lic = null;
		lic = new LicenseData(packed);
		return lic;
	}
	
	/**
	 * Removes the spaces and line breaks added when formatting a license key.
	 * @param s formatted license key
	 * @return the key without whitespace
	 */
	private static final String unformat(String s) {
		// Removes the spaces and newlines that format() inserts, plus carriage returns; tabs and
		// other characters are kept.
		StringBuffer sb = new StringBuffer();
		for (int i = 1; i <= s.length(); i++) {
			if (!(s.charAt(i - 1) == ' ' ||
					s.charAt(i - 1) == '\n' ||
					s.charAt(i - 1) == '\r'))
			{
				sb.append(s.charAt(i - 1));
			}	
		}
		return sb.toString();
	}
	
	/**
	 * Builds a new key object from the embedded encoded string on each call.
	 */
	public final static RSAPublicKey getKey() {
		return new RSAPublicKey(KEY);
	}
	private static final String KEY = 
"AAAAoQAAAKAAiIMY2t38umZONbtNdBJgA34ut/xjWD+MaexGpo7hpgZgOdqWlHFpAC/CYYCHhWmyHQPibHUfAqNnVpXgGmvm"
+"foPPkxsHx21tFihpKnqIzY0289C+KdPYoS/L4Pet1Le+8zVj7CmBROxC7IV/84eSFDCMTZcBXs18dnfT+1C63tkhL87XRGok"
+"8UKVMi7zMtb31u5y/LM+zLMq7u0N2ZqJdWc689W2nsH6UVRSkoyexJp/liatphZ639zNvtN/IuYg1i2Jver9JBDvDMgcoN7j"
+"gbxtTpEDtHKTTLbuWWzBgajUVmkAvM4zUpW582UbCk6dQL2fRXoCHP9r6QHy03nh2X/44LXHmhGXOYE77UsEqmNcC39iEQng"
+"63tcOjybQxg/PI6a424mgXcNVxfowAdklDgrPzGFIFRWUykjKZBvfAE\u003d";
}
