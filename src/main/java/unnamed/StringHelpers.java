/*
 * Forwards a prefix test, with optional case folding, to PrefixMatcher.startsWith.
 */
package unnamed;

public final class StringHelpers {
    private StringHelpers() {}

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        return PrefixMatcher.startsWith(text, prefix, ignoreCase);
    }
}
