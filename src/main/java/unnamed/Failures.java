/*
 * Throws for callers: an IllegalArgumentException with the given message, or any throwable
 * rethrown unchanged.
 */
package unnamed;

public final class Failures {
    private Failures() {}

    public static void illegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    /** Throws the throwable as it is, checked or not. */
    public static void rethrow(Throwable thrown) {
        Failures.<RuntimeException>sneakyThrow(thrown);
    }

    /**
     * T is erased at run time, so the cast does nothing, and checked throwables pass without a
     * throws clause.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
