package unnamed;

/** A value produced on first use, then kept. */
public final class LazyValue {
    private final ValueSupplier supplier;
    private Object value;
    private boolean done;

    public LazyValue(ValueSupplier supplier) {
        this.supplier = supplier;
    }

    public synchronized Object get() {
        if (!done) {
            value = supplier.get();
            done = true;
        }
        return value;
    }
}
