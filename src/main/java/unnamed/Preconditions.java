/*
 * Two guards: check throws IllegalStateException on a false condition, and fail always throws
 * IllegalArgumentException.
 */
package unnamed;

public final class Preconditions {
    private Preconditions() {}

    public static void check(boolean condition) {
        if (!condition) {
            throw new IllegalStateException();
        }
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
