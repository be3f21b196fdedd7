/*
 * Generates and holds a matching pair of RSA keys with a 1280-bit modulus. generate draws two
 * distinct 640-bit probable primes and derives d as the inverse of the given exponent modulo
 * (p-1)(q-1). It keeps retrying until selfTest confirms that both exponents undo each other. The
 * given exponent, 65537 by default, becomes the exponent of the private key, and the derived one
 * becomes the exponent of the public key.
 */
package prisavia.util.rsa;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

public class RSAKeyPair {
	private static final int KEY_LENGTH = 640 + 640;
	private static final int CERTAINTY = 80;
	private static final int TEST_TIMES = 100;
	private static final BigInteger F4 = new BigInteger("65537");
	private RSAPublicKey publicKey = null;
	private RSAPrivateKey privateKey = null;

	public RSAKeyPair(RSAPublicKey publicKey, RSAPrivateKey privateKey) {
		this.publicKey = publicKey;
		this.privateKey = privateKey;
	}
	
	public RSAPrivateKey getPrivateKey() {return privateKey;}
	public RSAPublicKey getPublicKey() {return publicKey;}
	
	public static RSAKeyPair generate(BigInteger e) {
		BigInteger p,q;
		BigInteger n,d;
		Random rnd = new SecureRandom();
		int k1 = KEY_LENGTH / 2;
		int k2 = KEY_LENGTH - k1;
		
		while(true){
			try{
				do{
					p = BigInteger.probablePrime(k1, rnd);
					q = BigInteger.probablePrime(k2, rnd);
					n = p.multiply(q);
				}while( (p.compareTo(q) == 0) || (n.bitLength() != KEY_LENGTH) );
			
				BigInteger phi = (p.subtract(BigInteger.ONE)).multiply(q.subtract(BigInteger.ONE));
				// modInverse throws ArithmeticException when e shares a factor with phi, for
				// example when p-1 is a multiple of 65537. The catch below then starts over with
				// new primes.
				d = e.modInverse(phi);

				if(selfTest(n, d, e)){
					break;
				}
				
			}
			catch(ArithmeticException ex){
				continue;
			}
		}

		RSAPublicKey pub = new RSAPublicKey(n,d);
		RSAPrivateKey pri = new RSAPrivateKey(n,d,e,p,q);
		
		return new RSAKeyPair(pub, pri);
	}
	
	private static boolean selfTest(BigInteger n,BigInteger d,BigInteger e){
		Random rnd = new SecureRandom();
		
		System.out.print("Self Testing");
		
		for(int i=0; i<TEST_TIMES; i++){
			System.out.print('.');
			// A message of at most 500 bits is always below a 1280-bit n, so both round trips must
			// return it exactly.
			BigInteger message = new BigInteger(500, rnd); 
			BigInteger encrypted = RSA.calc(message, n, d);
			BigInteger decrypted = RSA.calc(encrypted, n, e);

			BigInteger encrypted2 = RSA.calc(message, n, e);
			BigInteger decrypted2 = RSA.calc(encrypted2, n, d);

			// Both orders are checked, d then e and e then d, and a single mismatch makes generate
			// draw new primes.
			if(	message.compareTo(decrypted) != 0 ||message.compareTo(decrypted2) != 0){
				System.out.println();System.out.println("Test Fault. Generating once more");
				return false;
			}
		}
		System.out.println();System.out.println("Test Success");
		return true;
	}
	
	public static RSAKeyPair generate(){
		return RSAKeyPair.generate(F4);
	}
}
