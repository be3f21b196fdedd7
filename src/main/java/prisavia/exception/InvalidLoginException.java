/*
 * Signals an improper login operation; constructors delegate to ApplicationException.
 */
package prisavia.exception;

/**
 * 不適切なログイン操作に利用します。
 */
public class InvalidLoginException extends ApplicationException{
	public InvalidLoginException(){ super(); }
	public InvalidLoginException(String msg){ super(msg); }
}
