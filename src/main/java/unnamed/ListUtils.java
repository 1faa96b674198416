/*
 * Returns a list's first element, or null for an empty list.
 */
package unnamed;

import java.util.List;

public final class ListUtils {
    private ListUtils() {}

    public static Object firstOrNull(List<?> list) {
        return list.isEmpty() ? null : list.get(0);
    }
}
