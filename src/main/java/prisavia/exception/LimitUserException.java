/*
 * Signals that the user limit is exceeded; constructors delegate to ApplicationException.
 */
package prisavia.exception;

/**
 * ユーザ制限を超える場合。
 */
public class LimitUserException extends ApplicationException{
	public LimitUserException(){ super(); }
	public LimitUserException(String msg){ super(msg); }
}
