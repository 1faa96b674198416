package unnamed;

public final class StringConstants {
    private StringConstants() {}

    /** Microseconds to milliseconds. */
    public static long bufferedMillis(long us) {
        return us / 1000;
    }
}
