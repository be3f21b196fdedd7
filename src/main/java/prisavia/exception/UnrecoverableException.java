/*
 * Unchecked exception for system errors, so it propagates without throws declarations.
 */
package prisavia.exception;

/**
 * システムエラーに利用します。
 */
public class UnrecoverableException extends java.lang.RuntimeException
{
	public UnrecoverableException()
	{
		super();
	}
	public UnrecoverableException(String msg)
	{
		super(msg);
	}
}
