package unnamed;

public final class IllegalStateHelper {
    private IllegalStateHelper() {}

    public static void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }

    /** Logs a failure that the caller turns into a null result. */
    public static void report(Throwable error) {
        android.util.Log.w("IllegalStateHelper", "Operation failed", error);
    }
}
