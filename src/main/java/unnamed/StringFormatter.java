/*
 * Concatenation helpers: some return a finished String, others a StringBuilder that the caller can
 * keep appending to.
 */
package unnamed;

public final class StringFormatter {
    private StringFormatter() {}

    /**
     * For example, (3, "got ", " items") gives "got 3 items".
     */
    public static String formatIntMessage(int n, String prefix, String suffix) {
        return prefix + n + suffix;
    }

    /** a + b + c; a null part prints "null". */
    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    /**
     * For example, ("[", 1, ",", 2, "]") builds "[1,2]" in a fresh builder.
     */
    public static StringBuilder formatIntPair(String a, int x, String b, int y, String c) {
        return new StringBuilder().append(a).append(x).append(b).append(y).append(c);
    }

    /**
     * The output order is prefix, value, middle, which is not the parameter order: (7, "t=", "ms")
     * gives "t=7ms".
     */
    public static StringBuilder formatPrefix(long value, String prefix, String middle) {
        return new StringBuilder().append(prefix).append(value).append(middle);
    }

    /**
     * A null part prints "null", as in concat.
     */
    public static String formatWrap(String prefix, String value, String suffix) {
        return prefix + value + suffix;
    }

    /** sb + value + suffix, as a String. */
    public static String build(StringBuilder sb, String value, String suffix) {
        // This appends to the caller's builder, so sb keeps the added text after the call.
        return sb.append(value).append(suffix).toString();
    }

    /** sb + value + suffix, as a String. */
    public static String join(StringBuilder sb, String value, String suffix) {
        return build(sb, value, suffix);
    }
}
