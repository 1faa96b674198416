package unnamed;

public final class ListJoiner {
    private ListJoiner() {}

    /**
     * Joins the items, each mapped by transform when one is given. A set bit in mask takes the
     * default of that slot: 1 separator (", "), 2 prefix (""), 4 postfix (""), 32 transform (none).
     */
    public static String joinToString(Iterable<?> items, CharSequence separator, CharSequence prefix, CharSequence postfix,
            Object transform, int mask) {
        CharSequence sep = (mask & 1) != 0 ? ", " : separator;
        StringBuilder out = new StringBuilder((mask & 2) != 0 ? "" : prefix);
        int count = 0;
        for (Object item : items) {
            if (count++ > 0) {
                out.append(sep);
            }
            out.append((mask & 32) == 0 && transform != null ? ((ResultCallback2) transform).format(item) : item);
        }
        return out.append((mask & 4) != 0 ? "" : postfix).toString();
    }

    public static String join(Iterable<?> items, CharSequence separator, CharSequence prefix, CharSequence postfix,
            Object transform, int mask) {
        return joinToString(items, separator, prefix, postfix, transform, mask);
    }

    /** A sorted copy; equal items keep their order. */
    public static <T> java.util.List<T> sorted(Iterable<T> items, java.util.Comparator<? super T> comparator) {
        java.util.List<T> copy = new java.util.ArrayList<>();
        for (T item : items) {
            copy.add(item);
        }
        copy.sort(comparator);
        return copy;
    }
}
