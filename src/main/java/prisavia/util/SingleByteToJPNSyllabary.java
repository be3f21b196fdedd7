/*
 * Walks the string one char at a time, copies chars outside the halfwidth katakana block as they
 * are, and NFKC-normalizes the chars inside it, combining a following voicing mark when that
 * yields a single char.
 */
package prisavia.util;

import java.text.Normalizer;

/**
 * 半角カナを全角カナに変換します。濁点・半濁点は前の文字と合わせて一文字にします。
 */
public class SingleByteToJPNSyllabary {

	public static String hanToZen(String str) {
		if (str == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Only U+FF61 to U+FF9F is converted; every other char, including fullwidth kana, is
			// appended unchanged.
			if (c < '\uFF61' || c > '\uFF9F') {
				sb.append(c);
				continue;
			}
			String kana = String.valueOf(c);
			// When the next char is a halfwidth voicing or semi-voicing mark, the pair is
			// normalized together; if this yields one char, for example halfwidth ka plus the
			// voicing mark giving ga, it is used and the mark is skipped.
			if (i + 1 < str.length() && (str.charAt(i + 1) == '\uFF9E' || str.charAt(i + 1) == '\uFF9F')) {
				String voiced = Normalizer.normalize(kana + str.charAt(i + 1), Normalizer.Form.NFKC);
				if (voiced.length() == 1) {
					sb.append(voiced);
					i++;
					continue;
				}
			}
			// Without a combining mark, or when the pair does not compose to one char, the kana is
			// normalized on its own.
			sb.append(Normalizer.normalize(kana, Normalizer.Form.NFKC));
		}
		return sb.toString();
	}
}
