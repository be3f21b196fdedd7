/*
 * Signals an authorization failure; constructors pass straight to ApplicationException.
 */
package prisavia.exception;

/**
 * 承認エラーに利用します。
 */
public class AuthorizationException extends ApplicationException{
	public AuthorizationException(){ super(); }
	public AuthorizationException(String msg){ super(msg); }
}
