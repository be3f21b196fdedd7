/*
 * Signals a cover image larger than the size limit, via ApplicationException.
 */
package prisavia.exception;

/**
 * カバー画像が制限のサイズより大きい場合。
 */
public class ImageSizeException extends ApplicationException{
    public ImageSizeException(){}
    public ImageSizeException(String msg){ super(msg); }
}
