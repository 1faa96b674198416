package unnamed;

/** A handle that undoes nothing and handles no child. */
public final class NoOpHandle implements ChildLink {
    public static final NoOpHandle INSTANCE = new NoOpHandle();

    private NoOpHandle() {}

    @Override
    public void dispose() {
        // Nothing was registered.
    }

    @Override
    public boolean childCancelled(Throwable cause) {
        return false;
    }

    @Override
    public String toString() {
        return "NonDisposableHandle";
    }
}
