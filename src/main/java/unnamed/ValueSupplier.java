package unnamed;

/** Produces a value on request. */
public interface ValueSupplier {
    Object get();
}
