/*
 * String-building helpers: one appends an int and a suffix to a builder, the other turns five
 * field numbers into base-36 keys through StringConstants.fromInt.
 */
package unnamed;

public final class StringBuilderUtil {
    private StringBuilderUtil() {}

    /**
     * This changes the caller's builder, then returns its whole text: "x=" with 5 and ";" gives
     * "x=5;".
     */
    public static String appendValue(StringBuilder builder, int value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    /** The keys of five numbered fields, each in base 36. */
    public static String[] fromInts(int a, int b, int c, int d, int e) {
        // For example, 10 becomes "a" and 36 becomes "10".
        return new String[] {StringConstants.fromInt(a), StringConstants.fromInt(b), StringConstants.fromInt(c),
                StringConstants.fromInt(d), StringConstants.fromInt(e)};
    }
}
