/*
 * Wraps an iterator of Map.Entry objects so each step yields the entry's value rather than the
 * entry itself.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public final class EntryValueIterator extends TransformingIterator {
    @Override
    public final Object valueOf(Object from) {
        return ((Map.Entry<?, ?>)from).getValue();
    }

    public EntryValueIterator(Iterator<?> delegate) {
        super(delegate);
    }
}
