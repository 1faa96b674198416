/*
 * Logs an error message under a tag through Android's Log.e.
 */
package unnamed;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {}

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
