/*
 * Stateless license exception subtype, built empty or with a message, that lets handlers single
 * out this case by type.
 */
package prisavia.exception.license;

/**
 * 
 * ライセンスが設定されていない場合の例外
 *
 */
public class LicenseNotFoundException extends LicenseException {

	private static final long serialVersionUID = 1L;
	
	public LicenseNotFoundException() {
		super();
	}
	public LicenseNotFoundException(final String message) {
		super(message);
	}
}
