/*
 * Forwards to CollectionUtils.addAll, which adds each element and reports whether the destination
 * changed.
 */
package unnamed;

import java.util.Collection;

public final class CollectionHelpers {
    private CollectionHelpers() {}

    public static <T> boolean addAll(Collection<T> destination, Iterable<? extends T> source) {
        return CollectionUtils.addAll(destination, source);
    }
}
