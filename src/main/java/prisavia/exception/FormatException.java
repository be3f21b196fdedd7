package prisavia.exception;

/**
 * 不適切なフォーマットに利用します。
 */
public class FormatException extends ApplicationException {}
