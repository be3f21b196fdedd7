/*
 * Signals that data expected to exist was not found, via ApplicationException.
 */
package prisavia.exception;

/**
 * 存在するはずのデータが存在していない場合。
 */
public class NoRecordException extends ApplicationException{
	public NoRecordException(){ super(); }
	public NoRecordException(String msg){ super(msg); }
}
