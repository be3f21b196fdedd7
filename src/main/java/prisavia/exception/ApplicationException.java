/*
 * Checked exception base; each of the four constructors only forwards its message and cause to
 * Exception.
 */
package prisavia.exception;

/**
 * アプリケーション例外の基底クラスです。
 */
public class ApplicationException extends Exception {

	public ApplicationException() {
		super();
	}

	public ApplicationException(String msg) {
		super(msg);
	}

	public ApplicationException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public ApplicationException(Throwable cause) {
		super(cause);
	}
}
