/*
 * License exception subtype without extra fields; its two constructors either take a message or
 * leave everything to the parent defaults.
 */
package prisavia.exception.license;

/**
 * 
 * 同時接続ユーザ数が、ライセンス情報に従った数を超えた場合の例外。
 *
 */
public class LicenseUserLimitExceededException extends LicenseException {

    public LicenseUserLimitExceededException() {
		super();
	}
    public LicenseUserLimitExceededException(String message) {
		super(message);
	}

	private static final long serialVersionUID = 1L;
}
