/*
 * Unchecked exception for this package, made from either a wrapped exception or a message.
 */
package gram.util;

public class GramRuntimeException extends RuntimeException {
    private static final long serialVersionUID = -4665340183997177331L;

    public GramRuntimeException(Exception inner){
        super(inner);
    }

    public GramRuntimeException(String message) {
        super(message);
    }

}
