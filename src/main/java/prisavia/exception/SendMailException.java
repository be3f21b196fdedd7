/*
 * Signals a failed mail send. The constructors can carry a message, an underlying cause, or both,
 * and pass them to ApplicationException.
 */
package prisavia.exception;

/**
 * メールの送信に失敗した時。
 */
public class SendMailException extends ApplicationException {

    public SendMailException(){ super(); }
    public SendMailException(String msg, Throwable e){ super(msg, e); }
    public SendMailException(String msg){ super(msg); }
    public SendMailException(Throwable e) { super(e); }

}
