package unnamed;

import java.util.Iterator;

/** Iterates a delegate, handing out valueOf(each element); removing removes from the delegate. */
public abstract class TransformingIterator implements Iterator<Object> {
    private final Iterator<?> delegate;

    protected TransformingIterator(Iterator<?> delegate) {
        this.delegate = delegate;
    }

    public abstract Object valueOf(Object from);

    @Override
    public boolean hasNext() {
        return delegate.hasNext();
    }

    @Override
    public Object next() {
        return valueOf(delegate.next());
    }

    @Override
    public void remove() {
        delegate.remove();
    }
}
