/*
 * Checked exception built from a message alone; it declares no fields beyond serialVersionUID and
 * cannot be subclassed.
 */
package prisavia.exception.license;

/**
 *
 * Base60をデコードする際の例外。
 */
public final class Base60EncodeException extends Exception {

    private static final long serialVersionUID = 1L;

    public Base60EncodeException(String message) {
        super(message);
    }
}
