package unnamed;

public final class StringUtils {
    private StringUtils() {}

    /** True for an empty text or one of whitespace only. */
    public static boolean isBlank(CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            if (!CharUtils.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean contains(CharSequence text, CharSequence part, boolean ignoreCase) {
        return StringSearch.contains(text.toString(), part, ignoreCase);
    }
}
