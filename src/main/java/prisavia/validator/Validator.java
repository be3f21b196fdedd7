/*
 * Checks email syntax with Commons Validator, and for the PC and mobile variants asks
 * InternetAddressWrapper for a type code.
 */
package prisavia.validator;

import javax.mail.internet.AddressException;

import prisavia.util.InternetAddressWrapper;

import org.apache.commons.validator.routines.EmailValidator;

/**
 * メールアドレスのバリデータです。携帯のドメインは InternetAddressWrapper が知っています。
 */
public class Validator {

	public static boolean isEmail(String email) {
		return EmailValidator.getInstance().isValid(email);
	}

	/**
	 * Syntax is checked first, so the wrapper is built only for syntactically valid addresses;
	 * accepts only type 1.
	 */
	public static boolean isPcEmail(String email) {
		return isEmail(email) && addressType(email) == 1;
	}

	/**
	 * Same as isPcEmail but accepts only type 2.
	 */
	public static boolean isMobileEmail(String email) {
		return isEmail(email) && addressType(email) == 2;
	}

	/**
	 * An address the wrapper rejects maps to 0, which neither variant accepts.
	 */
	private static int addressType(String email) {
		try {
			return new InternetAddressWrapper(email).hasType();
		} catch (AddressException e) {
			return 0;
		}
	}
}
