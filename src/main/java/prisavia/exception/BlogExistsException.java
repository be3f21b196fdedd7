package prisavia.exception;

/**
 * ブログが存在する場合に利用します。
 */
public class BlogExistsException extends prisavia.exception.ApplicationException {}
