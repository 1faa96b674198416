/*
 * String helpers that forward to PrefixMatcher, StringUtils and ObjectUtils, plus a suffix cut
 * after a delimiter.
 */
package unnamed;

public final class StringUtils2 {
    private StringUtils2() {}

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        return PrefixMatcher.startsWith(text, prefix, ignoreCase);
    }

    public static boolean isBlank(String text) {
        return StringUtils.isBlank(text);
    }

    /** "a.b.C" gives "C"; without the delimiter, the whole text. */
    public static String substringAfterLast(String text, char delimiter) {
        // lastIndexOf gives -1 when the delimiter is absent, so substring starts at 0; a trailing
        // delimiter, as in "a.", gives an empty string.
        return text.substring(text.lastIndexOf(delimiter) + 1);
    }

    public static boolean areEqual(Object a, Object b) {
        return ObjectUtils.areEqual(a, b);
    }
}
