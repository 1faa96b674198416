package unnamed;

public final class StringConstants {
    private StringConstants() {}

    public static final String NAME = "ExoPlayerImpl";
    public static final String TAG = "ExoPlayerPlugin";

    /** Microseconds to milliseconds. */
    public static long bufferedMillis(long us) {
        return us / 1000;
    }

    /** A numbered field's key: the number in base 36. */
    public static String fromInt(int field) {
        return Integer.toString(field, Character.MAX_RADIX);
    }
}
