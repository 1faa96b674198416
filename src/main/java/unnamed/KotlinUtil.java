package unnamed;

import android.util.Log;

public final class KotlinUtil {
    private KotlinUtil() {}

    public static boolean areEqual(Object a, Object b) {
        return ObjectUtils.areEqual(a, b);
    }

    /** Notes the start of a traced step in the debug log; it never throws. */
    public static void traceBegin(String name) {
        CompatUtil.markOperation(name);
    }
}
