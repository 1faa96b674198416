/*
 * Passes every argument unchanged to ListJoiner.joinToString, so the mask bits choose defaults
 * there.
 */
package unnamed;

public final class ListFormatting {
    private ListFormatting() {}

    public static String joinToString(Iterable<?> items, CharSequence separator, CharSequence prefix, CharSequence postfix,
            Object transform, int mask) {
        return ListJoiner.joinToString(items, separator, prefix, postfix, transform, mask);
    }
}
