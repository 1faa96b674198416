package unnamed;

/** Identifies an element of a coroutine context. */
public final class ContextKey {
    public final String name;

    public ContextKey(String name) {
        this.name = name;
    }
}
