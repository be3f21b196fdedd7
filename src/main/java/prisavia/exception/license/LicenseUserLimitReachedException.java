/*
 * License exception subtype with no state of its own whose four constructors mirror
 * LicenseException, so it can wrap an underlying cause as well as carry a message.
 */
package prisavia.exception.license;

/**
 * 
 * ユーザ数が、ライセンス情報で決められた上限に達していた場合の例外。
 *
 */
public class LicenseUserLimitReachedException extends LicenseException {

	private static final long serialVersionUID = 1L;

	public LicenseUserLimitReachedException() {
		super();
	}
	public LicenseUserLimitReachedException(final String message, final Throwable cause) {
		super(message, cause);
	}
	public LicenseUserLimitReachedException(final String message) {
		super(message);
	}
	public LicenseUserLimitReachedException(final Throwable cause) {
		super(cause);
	}
}
