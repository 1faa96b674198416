/*
 * Carries a caught exception as its cause, together with a detail value for whoever catches it.
 */
package unnamed;

public final class WrappedException extends Exception {

    public final MediaFormat2 detail;

    public WrappedException(Exception cause, MediaFormat2 detail) {
        super(cause);
        this.detail = detail;
    }
}
