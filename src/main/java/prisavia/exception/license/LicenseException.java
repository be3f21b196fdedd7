/*
 * Common parent of the license exceptions that extend it here; its four constructors forward
 * message and cause unchanged to ApplicationException, so a handler catching LicenseException
 * receives every one of its subtypes.
 */
package prisavia.exception.license;

import prisavia.exception.ApplicationException;

/**
 * 
 * ライセンス管理に関する例外クラスです。
 * 
 */
public class LicenseException extends ApplicationException {

	private static final long serialVersionUID = 1L;

	/**
	 * このクラスの新しいインスタンスを初期化します。
	 */
	public LicenseException() {
		super();
	}

	/**
	 * よりすべての例外のラッパとして登録できる。
	 * @param msg
	 * @param cause
	 */
	public LicenseException(final String msg, final Throwable cause) {
		super(msg, cause);
	}

	public LicenseException(final String msg) {
		super(msg);
	}

	public LicenseException(final Throwable cause) {
		super(cause);
	}
}
