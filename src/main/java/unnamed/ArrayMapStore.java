package unnamed;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A sorted map that keeps its smallest keys in an array list of entries and the rest in an
 * overflow tree map; its entry iterators remove through it. Once immutable, every change throws.
 */
public class ArrayMapStore<K extends Comparable<K>, V> extends AbstractMap<K, V> {
    /** Counts changes to any store. */
    public static int version;

    public final List<Map.Entry<K, V>> entryList = new ArrayList<>();
    public final TreeMap<K, V> overflowEntries = new TreeMap<>();
    public boolean immutable;

    protected int iteratorKind() {
        return 0;
    }

    public void checkMutable() {
        if (immutable) {
            throw new UnsupportedOperationException();
        }
    }

    /** Removes the array entry and moves the smallest overflow entry into the array. */
    public V removeArrayEntryAt(int index) {
        checkMutable();
        version++;
        V value = entryList.remove(index).getValue();
        if (!overflowEntries.isEmpty()) {
            Map.Entry<K, V> first = overflowEntries.pollFirstEntry();
            entryList.add(new SimpleEntry<>(first.getKey(), first.getValue()));
        }
        return value;
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return new AbstractSet<Map.Entry<K, V>>() {
            @Override
            @SuppressWarnings("unchecked")
            public Iterator<Map.Entry<K, V>> iterator() {
                return new MapEntryIterator(ArrayMapStore.this, iteratorKind());
            }

            @Override
            public int size() {
                return entryList.size() + overflowEntries.size();
            }
        };
    }
}
