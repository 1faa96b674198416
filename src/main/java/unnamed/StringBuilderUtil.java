package unnamed;

public final class StringBuilderUtil {
    private StringBuilderUtil() {}

    public static String appendValue(StringBuilder builder, int value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }
}
