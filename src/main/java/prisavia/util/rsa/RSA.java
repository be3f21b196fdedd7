/*
 * Raises a number to a key's exponent modulo that key's modulus. It also offers a command-line
 * check. The check generates a key pair and prints its numbers and Base64 texts. It then rebuilds
 * both keys from those texts and confirms that a random number comes back unchanged after passing
 * through the rebuilt keys. The key-taking calc passes the key's modulus and exponent to the
 * three-argument form, which testKeyPair uses for both steps of the round trip.
 */
package prisavia.util.rsa;

import java.math.BigInteger;
import java.util.Random;

/**
 * ＲＳＡ暗号による暗号化、復号化を行うクラス
 */
public final class RSA {
	/**
	 * RSA計算を実行する
	 * 
	 * @param data 計算対象となる平文
	 * @param key 鍵
	 * @return 計算結果
	 */
	public static BigInteger calc(BigInteger data, RSAKey key) {
		return calc(data, key.getN(), key.getExp());
	}
	
	/**
	 * RSA暗号の計算部分 c = m^e mod n
	 * 
	 * @param data 計算対象となる平文
	 * @param n num n 
	 * @param exponent 指数（暗号化の場合はe, 復号化の場合はd）
	 * @return 計算結果
	 */
	public static BigInteger calc(BigInteger data, BigInteger n, BigInteger exponent) {
		// BigInteger.modPow throws ArithmeticException when n is not positive, and the result
		// always lies in [0, n).
		return data.modPow(exponent, n);
	}
	
	/**
	 * テスト用メインルーチン。-n を付加するのみで暗号生成＆エンコード、デコードまで網羅的にテストを行う
	 * 処理としては 鍵生成→エンコードされたKeyを取り出す→Keyを再作成→しっかりとエンコードできているか検証 
	 */
	public static void main(String[] args) {
		// Nothing runs unless the first argument is exactly -n.
		if (0 < args.length && args[0].equals("-n"))
		{
			RSAKeyPair pair = createNewKeyPair();
			if (testKeyPair(pair)) {System.out.println("OK, Test Success.");}
			else {System.out.println("NG, Test Fault.");}
		}
	}

	/**
	 * 鍵から暗号化＆復号化されるかテスト用メインルーチン
	 */
	public static boolean testKeyPair(RSAKeyPair pair) {
		BigInteger a, b, c;
		
		// The value has at most 50 bits, far below a 1280-bit modulus, so it must reappear
		// unchanged when the two exponents are inverses for the same n.
		a = new BigInteger(50, new Random());
		// The private key applies e and the public key applies d, so this is a round trip with e
		// first and d second.
		b = calc(a, pair.getPrivateKey());
		c = calc(b, pair.getPublicKey());

		System.out.println("a : " + a);
		System.out.println("b : " + b);
		System.out.println("c : " + c);

		if (a.equals(c)) {return true;}
		return false;
	}
	
	private static RSAKeyPair createNewKeyPair() {
		System.out.println("createNewKeyPair(): start.");
		
		RSAKeyPair pair = RSAKeyPair.generate();	
		System.out.println("keypair generated.");

		BigInteger n, d, e, p, q;

		n = pair.getPrivateKey().getN();
		d = pair.getPrivateKey().getD();
		e = pair.getPrivateKey().getE();
		p = pair.getPrivateKey().getP();
		q = pair.getPrivateKey().getQ();

		System.out.println("n = " + n);
		System.out.println("d = " + d);
		System.out.println("e = " + e);
		System.out.println("p = " + p);
		System.out.println("q = " + q);

		// Each key is encoded and decoded again, so the returned pair is built from the texts and
		// the test covers the encoding as well as the numbers.
		String priEncoded = pair.getPrivateKey().getEncodedKey();
		System.out.println("----PrivateKey----");
		System.out.print(priEncoded);
		System.out.println("------------------");
		RSAPrivateKey kpri = new RSAPrivateKey(priEncoded);

		n = pair.getPublicKey().getN();
		d = pair.getPublicKey().getD();

		System.out.println("n = " + n);
		System.out.println("d = " + d);

		String pubEncoded = pair.getPublicKey().getEncodedKey();
		System.out.println("----PublicKey----");
		System.out.print(pubEncoded);
		System.out.println("------------------");
		RSAPublicKey kpub = new RSAPublicKey(pubEncoded);

		return new RSAKeyPair(kpub, kpri);
	}
}
