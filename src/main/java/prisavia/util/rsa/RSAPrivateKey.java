/*
 * Holds the private half of the pair: modulus n, the exponent e that calc applies, the derived
 * exponent d, and the primes p and q. It converts this key to and from Base64 text. The layout is
 * a 20-byte header of five 4-byte big-endian lengths for n, d, e, p and q in that order, followed
 * by the two's-complement bytes of each number in the same order. getEncodedKey writes this layout
 * and the String constructor reads it back.
 */
package prisavia.util.rsa;

import java.math.BigInteger;

import org.apache.commons.codec.binary.Base64;

public final class RSAPrivateKey implements RSAKey {
	private static final int HEADER_SIZE = 20;
	private static final int MAXBUF = 65535;
	private BigInteger n;
	private BigInteger d;
	private BigInteger e, p, q;

	public RSAPrivateKey(BigInteger n, BigInteger d, BigInteger e, BigInteger p, BigInteger q)
	{
		this.n = n;
		this.d = d;
		this.e = e;
		this.p = p;
		this.q = q;
	}

	public RSAPrivateKey(String encodedStr)
	{
		int i, j;
		// Input shorter than the 20-byte header plus the stated lengths makes the array reads
		// throw ArrayIndexOutOfBoundsException.
		byte[] encoded = Base64.decodeBase64(encodedStr.getBytes());

		byte[] nbuf = new byte[4];
		byte[] dbuf = new byte[4];
		byte[] ebuf = new byte[4];
		byte[] pbuf = new byte[4];
		byte[] qbuf = new byte[4];

		for (i = 0; i < 4; i++) {
			nbuf[i] = encoded[0 + i];
			dbuf[i] = encoded[4 + i];
			ebuf[i] = encoded[8 + i];
			pbuf[i] = encoded[12 + i];
			qbuf[i] = encoded[16 + i];
		}

		// Each slot is read as a signed big-endian int; for example, bytes 00 00 00 A1 give 161.
		int nlen = new BigInteger(nbuf).intValue();
		int dlen = new BigInteger(dbuf).intValue();
		int elen = new BigInteger(ebuf).intValue();
		int plen = new BigInteger(pbuf).intValue();
		int qlen = new BigInteger(qbuf).intValue();

		byte[] n = new byte[nlen];
		byte[] d = new byte[dlen];
		byte[] e = new byte[elen];
		byte[] p = new byte[plen];
		byte[] q = new byte[qlen];

		i = HEADER_SIZE;

		for (j = 0; j < nlen; j++, i++) {
			n[j] = encoded[i];
		}

		for (j = 0; j < dlen; j++, i++) {
			d[j] = encoded[i];
		}

		for (j = 0; j < elen; j++, i++) {
			e[j] = encoded[i];
		}

		for (j = 0; j < plen; j++, i++) {
			p[j] = encoded[i];
		}

		for (j = 0; j < qlen; j++, i++) {
			q[j] = encoded[i];
		}

		// new BigInteger(byte[]) reads two's complement, so the leading zero byte from toByteArray
		// keeps a number whose top bit is set positive.
		this.n = new BigInteger(n);
		this.d = new BigInteger(d);
		this.e = new BigInteger(e);
		this.p = new BigInteger(p);
		this.q = new BigInteger(q);
	}

	public String getEncodedKey()
	{
		int i, j;

		// toByteArray adds a sign bit, so a 1280-bit n takes 161 bytes, not 160.
		byte[] n = this.n.toByteArray();
		byte[] d = this.d.toByteArray();
		byte[] e = this.e.toByteArray();
		byte[] p = this.p.toByteArray();
		byte[] q = this.q.toByteArray();

		// Each length becomes its minimal two's-complement bytes; 161 gives the two bytes 00 A1.
		byte[] nlen = new BigInteger("" + n.length).toByteArray();
		byte[] dlen = new BigInteger("" + d.length).toByteArray();
		byte[] elen = new BigInteger("" + e.length).toByteArray();
		byte[] plen = new BigInteger("" + p.length).toByteArray();
		byte[] qlen = new BigInteger("" + q.length).toByteArray();

		int buflen = HEADER_SIZE + n.length + d.length + e.length + p.length + q.length;
		byte[] buf = new byte[buflen];

		// Each length is copied from its last byte backwards so it sits right-aligned in its slot.
		// For 161, i=0 writes A1 to buf[3], i=1 writes 00 to buf[2], and buf[0] and buf[1] stay
		// zero.
		for (i = 0; i < 4; i++) {
			if (nlen.length - i > 0) {
				buf[3 - i] = nlen[nlen.length - i - 1];
			}

			if (dlen.length - i > 0) {
				buf[7 - i] = dlen[dlen.length - i - 1];
			}

			if (elen.length - i > 0) {
				buf[11 - i] = elen[elen.length - i - 1];
			}

			if (plen.length - i > 0) {
				buf[15 - i] = plen[plen.length - i - 1];
			}

			if (qlen.length - i > 0) {
				buf[19 - i] = qlen[qlen.length - i - 1];
			}
		}

		// The numbers follow in header order, and the constructor depends on that order to split
		// them apart.
		i = HEADER_SIZE;

		for (j = 0; j < n.length; j++, i++) {
			buf[i] = n[j];
		}

		for (j = 0; j < d.length; j++, i++) {
			buf[i] = d[j];
		}

		for (j = 0; j < e.length; j++, i++) {
			buf[i] = e[j];
		}

		for (j = 0; j < p.length; j++, i++) {
			buf[i] = p[j];
		}

		for (j = 0; j < q.length; j++, i++) {
			buf[i] = q[j];
		}

		byte[] encoded = Base64.encodeBase64(buf);

		return new String(encoded);
	}

	public BigInteger getN(){return n;}
	public BigInteger getD(){return d;}
	public BigInteger getE(){return e;}
	public BigInteger getP(){return p;}
	public BigInteger getQ(){return q;}
	/**
	 * calc applies e as this key's exponent.
	 */
	public BigInteger getExp() {return getE();}	
}
