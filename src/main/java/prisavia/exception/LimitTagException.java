/*
 * Signals that the tag count limit is exceeded; constructors delegate to ApplicationException.
 */
package prisavia.exception;

/**
 * タグ個数の制限を超える場合に利用します。
 */
public class LimitTagException extends ApplicationException {
    public LimitTagException(){ super(); }
    public LimitTagException(String msg){ super(msg); }
}
