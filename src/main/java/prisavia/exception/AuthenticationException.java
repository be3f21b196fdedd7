/*
 * Signals a failed authentication at login; both constructors delegate to ApplicationException.
 */
package prisavia.exception;

/**
 * 認証エラーに利用します。
 * ログイン時に認証を失敗した場合。
 */
public class AuthenticationException extends ApplicationException{
	public AuthenticationException(){ super(); }
	public AuthenticationException(String msg){ super(msg); }
}
