package unnamed;

import java.io.IOException;

/** Playback engine stand-in (ExoPlayer cannot run here): a failed read from a data source, with its reason (3: past the end). */
public final class SourceReadException extends IOException {
    public final int reason;

    public SourceReadException(int reason, String message) {
        super(message);
        this.reason = reason;
    }
}
