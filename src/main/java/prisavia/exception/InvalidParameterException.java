/*
 * Signals an improper parameter; both constructors delegate to ApplicationException, with or
 * without a message.
 */
package prisavia.exception;

/**
 * 不適切なパラメタに利用します。
 */
public class InvalidParameterException extends prisavia.exception.ApplicationException{
	public InvalidParameterException(){ super(); }
	public InvalidParameterException(String msg){ super(msg); }
}
