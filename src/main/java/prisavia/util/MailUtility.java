/*
 * Wraps two JavaMail MimeUtility header helpers so that null input returns null instead of
 * reaching MimeUtility.
 */
package prisavia.util;

import java.io.UnsupportedEncodingException;

import javax.mail.internet.MimeUtility;

/**
 * メールヘッダのデコードを行います。
 */
public class MailUtility {

	/**
	 * Decodes RFC 2047 encoded words; an unknown charset raises UnsupportedEncodingException.
	 */
	public static String decodeText(String text) throws UnsupportedEncodingException {
		return text == null ? null : MimeUtility.decodeText(text);
	}

	/**
	 * Removes header folding, joining continuation lines.
	 */
	public static String unfold(String text) {
		return text == null ? null : MimeUtility.unfold(text);
	}
}
