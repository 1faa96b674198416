package unnamed;

public final class HashUtil {
    private HashUtil() {}

    /** For example 404 with "HTTP " gives "HTTP 404". */
    public static String format(int value, String prefix) {
        return prefix + value;
    }

    public static StringBuilder buildMessage(String a, String b, String c, String d, String e) {
        return new StringBuilder().append(a).append(b).append(c).append(d).append(e);
    }

    /** One step of a hash: (acc + value) * mult. */
    public static int combine(int value, int acc, int mult) {
        return (acc + value) * mult;
    }

    public static StringBuilder concat(String a, String b, String c, String d, String e) {
        return buildMessage(a, b, c, d, e);
    }
}
