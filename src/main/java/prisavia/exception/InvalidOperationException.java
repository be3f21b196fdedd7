/*
 * Unchecked exception for access, during an action, to data the caller has no right to reach.
 */
package prisavia.exception;

/**
 * アクション呼び出し中に
 * アクセス権のないデータにアクセスされた場合。
 */
public class InvalidOperationException extends java.lang.RuntimeException
{
	public InvalidOperationException()
	{
		super();
	}
	public InvalidOperationException(String msg)
	{
		super(msg);
	}
}
