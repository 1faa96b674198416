/*
 * A Cronet CallbackException subclass that only passes its message and cause up to its superclass.
 */
package unnamed;

import org.chromium.net.CallbackException;

public final class CallbackWrapperException extends CallbackException {
    public CallbackWrapperException(String message, Throwable cause) {
        super(message, cause);
    }
}
