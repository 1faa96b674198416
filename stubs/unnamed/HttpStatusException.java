package unnamed;

import java.io.IOException;

/** Playback engine stand-in (ExoPlayer cannot run here): an HTTP response with a status that is not a success. */
public final class HttpStatusException extends IOException {
    public final int statusCode;

    public HttpStatusException(int statusCode) {
        super("Response code: " + statusCode);
        this.statusCode = statusCode;
    }
}
