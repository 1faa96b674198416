package unnamed;

/**
 * Adds no state to MediaError. Both constructors pass their arguments straight through.
 */
public final class PlaybackFailure extends MediaError {
    public PlaybackFailure(int i, Exception cause, String str) {
        super(i, cause, str);
    }

    public PlaybackFailure(Exception cause, int i) {
        super(cause, i);
    }
}
