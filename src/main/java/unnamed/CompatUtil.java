package unnamed;

import android.util.Log;

public final class CompatUtil {
    private CompatUtil() {}

    /** Notes an operation in the debug log; it never throws. */
    public static void markOperation(String name) {
        if (Log.isLoggable("VyseTrace", Log.DEBUG)) {
            Log.d("VyseTrace", name);
        }
    }

    public static boolean areEqual(Object a, Object b) {
        return ObjectUtils.areEqual(a, b);
    }

    public static boolean equal(Object a, Object b) {
        return ObjectUtils.areEqual(a, b);
    }
}
