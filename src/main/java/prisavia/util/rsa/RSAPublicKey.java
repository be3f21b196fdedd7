/*
 * Holds the public half of the pair, modulus n and the exponent d that calc applies, and converts
 * it to and from Base64 text. The layout has the same form as RSAPrivateKey's first two fields: an
 * 8-byte header with the 4-byte big-endian lengths of n and d, then their two's-complement bytes
 * in that order.
 */
package prisavia.util.rsa;

import java.math.BigInteger;

import org.apache.commons.codec.binary.Base64;

public final class RSAPublicKey implements RSAKey {
	private static final int HEADER_SIZE = 8;
	private static final int MAXBUF = 65535;
	private BigInteger n;
	private BigInteger d;
	
	public RSAPublicKey(BigInteger n, BigInteger d)
	{
		this.n = n;
		this.d = d;
	}

	public RSAPublicKey(String encodedStr)
	{
		int i, j;
		byte[] encoded = Base64.decodeBase64(encodedStr.getBytes());

		byte[] nbuf = new byte[4];
		byte[] dbuf = new byte[4];
		for (i = 0; i < 4; i++) {
			nbuf[i] = encoded[0 + i];
			dbuf[i] = encoded[4 + i];
		}

		// The lengths are read as signed big-endian ints from bytes 0 to 3 and 4 to 7.
		int nlen = new BigInteger(nbuf).intValue();
		int dlen = new BigInteger(dbuf).intValue();

		byte[] n = new byte[nlen];
		byte[] d = new byte[dlen];

		i = HEADER_SIZE;

		for (j = 0; j < nlen; j++, i++) {
			n[j] = encoded[i];
		}

		for (j = 0; j < dlen; j++, i++) {
			d[j] = encoded[i];
		}

		this.n = new BigInteger(n);
		this.d = new BigInteger(d);
	}

	public String getEncodedKey()
	{
		int i, j;

		byte[] n = this.n.toByteArray();
		byte[] d = this.d.toByteArray();

		byte[] nlen = new BigInteger("" + n.length).toByteArray();
		byte[] dlen = new BigInteger("" + d.length).toByteArray();

		int buflen = 8 + n.length + d.length;
		byte[] buf = new byte[buflen];

		// Each length is copied from its last byte backwards so it is right-aligned in its 4-byte
		// slot, and the high bytes that are not filled stay zero.
		for (i = 0; i < 4; i++) {
			if (nlen.length - i > 0) {
				buf[3 - i] = nlen[nlen.length - i - 1];
			}
			if (dlen.length - i > 0) {
				buf[7 - i] = dlen[dlen.length - i - 1];
			}
		}

		i = HEADER_SIZE;

		for (j = 0; j < n.length; j++, i++) {
			buf[i] = n[j];
		}
		
		for (j = 0; j < d.length; j++, i++) {
			buf[i] = d[j];
		}
		
		byte[] encoded = Base64.encodeBase64(buf);

		return new String(encoded);
	}

	public BigInteger getN() {return n;}
	public BigInteger getD() {return d;}
	/**
	 * calc applies d as this key's exponent, which generate derives as the inverse of the private
	 * key's e modulo (p-1)(q-1).
	 */
	public BigInteger getExp() {return getD();}	
}
