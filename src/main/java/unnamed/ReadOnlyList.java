/*
 * Takes a snapshot of any Iterable into a private list and exposes it through AbstractList, whose
 * add, set and remove throw UnsupportedOperationException because only get and size are
 * overridden.
 */
package unnamed;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list that cannot change, copied from its source. */
public final class ReadOnlyList extends AbstractList<Object> {
    private final List<Object> items;

    private ReadOnlyList(List<Object> items) {
        this.items = items;
    }

    /**
     * Copies element by element, keeping nulls and duplicates, so later changes to the source do
     * not show.
     */
    public static ReadOnlyList copyOf(Iterable<?> source) {
        List<Object> items = new ArrayList<>();
        for (Object item : source) {
            items.add(item);
        }
        return new ReadOnlyList(items);
    }

    @Override
    public Object get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
