package unnamed;

/** An ArrayMapStore whose entry iterators are of the sorted-list kind. */
public final class SortedListStore<K extends Comparable<K>, V> extends ArrayMapStore<K, V> {
    @Override
    protected int iteratorKind() {
        return 1;
    }
}
