/*
 * Reports malformed UTF-8 as a checked IOException; invalidUtf8() builds one with a fixed message.
 */
package unnamed;

import java.io.IOException;

/** Bytes that are not valid UTF-8. */
public final class InvalidEncodingException extends IOException {
    public InvalidEncodingException(String message) {
        super(message);
    }

    public static InvalidEncodingException invalidUtf8() {
        return new InvalidEncodingException("Protocol message had invalid UTF-8.");
    }
}
