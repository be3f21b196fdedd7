/*
 * Exposes the public license key by delegating to LicenseData.getKey.
 */
package prisavia.util.license;

import prisavia.util.rsa.RSAPublicKey;

public final class MyPublicKey {
	public final static RSAPublicKey getKey() {		
		return LicenseData.getKey();
	}
}
