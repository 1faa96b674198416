package unnamed;

import android.util.Log;

/**
 * Receives an mpv command's result. Kind 0 only logs a failure; target, when given, is the
 * callback that also hears the outcome.
 */
public final class CommandArgs {
    public final Object target;
    public final int kind;

    public CommandArgs(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    public void onResult(Long result, Throwable error) {
        if (error != null) {
            Log.w(MpvPlayerCore.OPTIONS.logTag, "Command failed", error);
        }
        if (target instanceof ResultCallback) {
            if (error != null) {
                ((ResultCallback) target).error("COMMAND_FAILED", error.getMessage(), null);
            } else {
                ((ResultCallback) target).success(result);
            }
        }
    }
}
