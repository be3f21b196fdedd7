/*
 * Signals that a file already exists; constructors delegate to ApplicationException.
 */
package prisavia.exception;

/**
 * ファイルが存在する場合に利用します。
 */
public class FileExistsException extends ApplicationException{
    public FileExistsException(){}
    public FileExistsException(String msg){ super(msg); }
}
