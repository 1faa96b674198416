/*
 * Walks an array forward from a given index, one element per call to next. A start index at or
 * past the end gives no elements, and next then throws with that index.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Iterates an array from a start index. */
public final class ArrayIterator implements Iterator<Object> {
    private int index;
    private final Object[] array;

    public ArrayIterator(int index, Object[] array) {
        this.index = index;
        this.array = array;
    }

    @Override
    public boolean hasNext() {
        return index < array.length;
    }

    @Override
    public Object next() {
        if (index >= array.length) {
            throw new NoSuchElementException(String.valueOf(index));
        }
        return array[index++];
    }
}
