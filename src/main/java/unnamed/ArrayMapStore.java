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
 * overflow tree map. Once made immutable, every change throws.
 */
public class ArrayMapStore<K extends Comparable<K>, V> extends AbstractMap<K, V> {
    /** Counts changes to any store. */
    public static int version;

    public final List<Map.Entry<K, V>> entryList = new ArrayList<>();
    public final TreeMap<K, V> overflowEntries = new TreeMap<>();
    private final int maxArraySize;
    private boolean immutable;

    public ArrayMapStore(int maxArraySize) {
        this.maxArraySize = maxArraySize;
    }

    protected int iteratorKind() {
        return 0;
    }

    public void makeImmutable() {
        immutable = true;
    }

    public void checkMutable() {
        if (immutable) {
            throw new UnsupportedOperationException();
        }
    }

    private int indexOf(Object key) {
        int low = 0;
        int high = entryList.size() - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            @SuppressWarnings("unchecked")
            int cmp = ((Comparable<Object>) key).compareTo(entryList.get(mid).getKey());
            if (cmp == 0) {
                return mid;
            }
            if (cmp < 0) {
                high = mid - 1;
            } else {
                low = mid + 1;
            }
        }
        return -(low + 1);
    }

    @Override
    public V get(Object key) {
        int index = indexOf(key);
        return index >= 0 ? entryList.get(index).getValue() : overflowEntries.get(key);
    }

    @Override
    public boolean containsKey(Object key) {
        return indexOf(key) >= 0 || overflowEntries.containsKey(key);
    }

    @Override
    public V put(K key, V value) {
        checkMutable();
        version++;
        int index = indexOf(key);
        if (index >= 0) {
            return entryList.get(index).setValue(value);
        }
        int insertAt = -(index + 1);
        if (insertAt >= maxArraySize) {
            return overflowEntries.put(key, value);
        }
        if (entryList.size() == maxArraySize) {
            Map.Entry<K, V> last = entryList.remove(maxArraySize - 1);
            overflowEntries.put(last.getKey(), last.getValue());
        }
        entryList.add(insertAt, new SimpleEntry<>(key, value));
        return null;
    }

    @Override
    public V remove(Object key) {
        checkMutable();
        int index = indexOf(key);
        if (index >= 0) {
            return removeArrayEntryAt(index);
        }
        if (overflowEntries.containsKey(key)) {
            version++;
            return overflowEntries.remove(key);
        }
        return null;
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
