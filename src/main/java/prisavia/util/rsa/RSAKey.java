/*
 * Lets RSA.calc work with either key through its modulus and the exponent it applies.
 */
package prisavia.util.rsa;

import java.math.BigInteger;

public interface RSAKey {
	public BigInteger getN();
	public BigInteger getExp();
}
