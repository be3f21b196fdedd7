/*
 * Unchecked exception for a session that lacks expected information, so callers need not declare
 * it.
 */
package prisavia.exception;

/**
 * 不適切なセッションに利用します。
 * セッション上に情報が見つからない場合。
 */
public class InvalidSessionException extends java.lang.RuntimeException
{
	public InvalidSessionException()
	{
		super();
	}
	public InvalidSessionException(String msg)
	{
		super(msg);
	}
}
