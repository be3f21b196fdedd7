/*
 * License exception carrying a message plus a type code and an mlDomain value, which callers can
 * read through getters but cannot set.
 */
package prisavia.exception.license;

/**
 * 
 * ライセンスの有効期限が切れた場合の例外。
 *
 */
public class LicenseExpiredException extends LicenseException {

	private static final long serialVersionUID = 1L;
	private int type;
	private String mlDomain;
	
	public LicenseExpiredException(String message) {
		super(message);
	}
	
	public int getType() {
		return type;
	}
	
	public String getMlDomain() {
		return mlDomain;
	}
}
