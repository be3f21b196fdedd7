/*
 * License exception subtype with no extra state, created with or without a message so callers can
 * catch it separately.
 */
package prisavia.exception.license;

/**
 * 
 * ライセンスが改ざんされていた場合の例外。
 *
 */
public class LicenseInvalidException extends LicenseException {

	private static final long serialVersionUID = 1L;

	public LicenseInvalidException() {
		super();
	}
	public LicenseInvalidException(String message) {
		super(message);
	}
}
