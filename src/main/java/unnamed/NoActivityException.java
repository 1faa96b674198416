/*
 * Unchecked exception carrying a fixed error code and a fixed message, which getMessage returns.
 */
package unnamed;

public final class NoActivityException extends RuntimeException {
    public final String code = "NO_ACTIVITY";
    public final String message = "Launching a URL requires a foreground activity.";

    @Override
    public String getMessage() {
        return this.message;
    }
}
