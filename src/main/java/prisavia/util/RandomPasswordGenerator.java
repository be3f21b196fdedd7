/*
 * Builds eight-character strings from a fixed character set using one shared SecureRandom.
 */
package prisavia.util;

import java.security.SecureRandom;

/**
 * 英数字のランダムなパスワードを生成します。
 */
public class RandomPasswordGenerator {

	/**
	 * 56 characters: letters and digits without l, o, I, O, 0 and 1.
	 */
	private static final String CHARS = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	private static final int LENGTH = 8;
	private static final SecureRandom random = new SecureRandom();

	public static String getNext() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < LENGTH; i++) {
			// nextInt returns 0 to 55, so each position is chosen evenly, which gives 56 to the
			// power 8 possible passwords.
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
