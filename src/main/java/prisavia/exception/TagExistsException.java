/*
 * Signals that a tag already exists; constructors delegate to ApplicationException.
 */
package prisavia.exception;

/**
 * タグが存在する場合に利用します。
 */
public class TagExistsException extends ApplicationException{
	public TagExistsException(){ super(); }
	public TagExistsException(String msg){ super(msg); }
}
