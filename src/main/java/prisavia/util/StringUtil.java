package prisavia.util;

/**
 * 文字列のユーティリティです。
 */
public class StringUtil {

	/**
	 * 文字列が最大長を超える場合、最大長で切って省略記号を付けます。
	 */
	public static String elipsis(String str, int maxLength, String suffix) {
		// Null input and strings no longer than maxLength come back unchanged, and the suffix is
		// not added.
		if (str == null || str.length() <= maxLength) {
			return str;
		}
		// For example, "abcdef" with maxLength 4 and "..." gives "abcd...", so the result is
		// maxLength plus the suffix length. A negative maxLength makes substring throw.
		return str.substring(0, maxLength) + suffix;
	}
}
