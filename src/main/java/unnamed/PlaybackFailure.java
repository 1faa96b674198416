/*
 * MediaError subclass whose two constructors pass their arguments unchanged to the superclass.
 */
package unnamed;

public final class PlaybackFailure extends MediaError {
    public PlaybackFailure(int errorCode, Exception cause, String message) {
        super(errorCode, cause, message);
    }

    public PlaybackFailure(Exception cause, int errorCode) {
        super(cause, errorCode);
    }
}
