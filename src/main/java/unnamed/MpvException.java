package unnamed;

/** A call into mpv that returned an error code. */
public class MpvException extends RuntimeException {
    public MpvException(String message) {
        super(message);
    }
}
