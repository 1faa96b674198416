/*
 * Walks every entry of a map store that holds entries in an indexed list plus a separate overflow
 * map, returning the list entries by position first and then the overflow entries through a lazily
 * created iterator. The kind field, fixed at construction, picks the store type: 0 casts the map
 * to ArrayMapStore and any other value to SortedListStore, with the same logic for both. The index
 * field and the delegate iterator are the only cursor state. The remove method needs a preceding
 * next, and it removes either by list position or through the overflow iterator, depending on
 * where the last entry came from.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.Map;

public final class MapEntryIterator implements Iterator {
    /**
     * Set by next and cleared by remove, so a second remove without another next throws an
     * illegal-state error.
     */
    public boolean nextCalled;
    public Iterator delegate;
    public final int kind;
    public final AbstractMap map;
    /**
     * Position in entryList of the last returned entry; it starts at -1 so the first next reads
     * slot 0, and it keeps rising past the list size while entries come from the overflow
     * iterator.
     */
    public int index;

    public MapEntryIterator(AbstractMap map, int n) {
        this.kind = n;
        this.map = map;
        this.index = -1;
    }

    // Lazily created iterator over the entries kept outside the entry list
    public final Iterator getEntryIterator() {
        switch (this.kind) {
            case 0:
                if (this.delegate == null) {
                    this.delegate = ((ArrayMapStore) this.map).overflowEntries.entrySet().iterator();
                }
                return this.delegate;
            default:
                if (this.delegate == null) {
                    this.delegate = ((SortedListStore) this.map).overflowEntries.entrySet().iterator();
                }
                return this.delegate;
        }
    }

    @Override
    public final boolean hasNext() {
        switch (this.kind) {
            case 0: {
                int n = this.index + 1;
                ArrayMapStore store = (ArrayMapStore) this.map;
                // Checking isEmpty first means the overflow iterator is not created while the
                // overflow map is empty.
                return n < store.entryList.size() || !store.overflowEntries.isEmpty() && this.getEntryIterator().hasNext();
            }
            default: {
                int n = this.index + 1;
                SortedListStore store = (SortedListStore) this.map;
                return n < store.entryList.size() || !store.overflowEntries.isEmpty() && this.getEntryIterator().hasNext();
            }
        }
    }

    @Override
    public final Object next() {
        switch (this.kind) {
            case 0: {
                this.nextCalled = true;
                int n = ++this.index;
                ArrayMapStore store = (ArrayMapStore) this.map;
                // With a list of size 2, the first two calls return slots 0 and 1, and the third
                // call has n = 2, so it takes the overflow iterator.
                return n < store.entryList.size() ? (Map.Entry) store.entryList.get(this.index) : (Map.Entry) this.getEntryIterator().next();
            }
            default: {
                this.nextCalled = true;
                int n = ++this.index;
                SortedListStore store = (SortedListStore) this.map;
                return n < store.entryList.size() ? (Map.Entry) store.entryList.get(this.index) : (Map.Entry) this.getEntryIterator().next();
            }
        }
    }

    @Override
    public final void remove() {
        switch (this.kind) {
            case 0: {
                ArrayMapStore store = (ArrayMapStore) this.map;
                if (!this.nextCalled) {
                    IllegalStateHelper.throwIllegalState("remove() was called before next()");
                    return;
                }
                this.nextCalled = false;
                int version = ArrayMapStore.version;
                store.checkMutable();
                // An index below the list size means the last entry came from the list; the
                // post-decrement makes the following next read this same slot again.
                if (this.index < store.entryList.size()) {
                    store.removeArrayEntryAt(this.index--);
                    return;
                }
                // The entry came from the overflow map, so it is removed through the same iterator
                // that returned it.
                this.getEntryIterator().remove();
                return;
            }
            default: {
                SortedListStore store = (SortedListStore) this.map;
                if (!this.nextCalled) {
                    IllegalStateHelper.throwIllegalState("remove() was called before next()");
                    return;
                }
                this.nextCalled = false;
                int version = SortedListStore.version;
                store.checkMutable();
                if (this.index < store.entryList.size()) {
                    store.removeArrayEntryAt(this.index--);
                    return;
                }
                this.getEntryIterator().remove();
                return;
            }
        }
    }
}
