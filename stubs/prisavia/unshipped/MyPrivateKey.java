package prisavia.unshipped;

import prisavia.util.rsa.RSAPrivateKey;

/**
 * Stand-in for the vendor's licence signing key, which is not part of these sources. It refuses
 * every call, so no licence key can be made.
 */
public class MyPrivateKey {
	public final static RSAPrivateKey getKey() {
		throw new UnsupportedOperationException("licence signing key not available");
	}
}
