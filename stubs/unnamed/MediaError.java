package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): a playback failure with its error code, as PlaybackException. */
public class MediaError extends Exception {
    public final int errorCode;

    public MediaError(int errorCode, Exception cause, String message) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public MediaError(Exception cause, int errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }
}
