package unnamed;

/** Holds the entry it forwards to; copy() is a shallow copy that shares it. */
public class ForwardingBase implements Cloneable {
    protected final Entry delegate;

    public ForwardingBase(Entry delegate) {
        this.delegate = delegate;
    }

    public Object copy() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
