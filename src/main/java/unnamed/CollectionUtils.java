package unnamed;

import java.util.Collection;

public final class CollectionUtils {
    private CollectionUtils() {}

    /** Adds every element; true when the destination changed. */
    public static <T> boolean addAll(Collection<T> destination, Iterable<? extends T> source) {
        boolean changed = false;
        for (T item : source) {
            changed |= destination.add(item);
        }
        return changed;
    }
}
