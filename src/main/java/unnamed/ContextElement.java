package unnamed;

/** An element of a coroutine context, under its key. */
public abstract class ContextElement {
    public final ContextKey key;

    protected ContextElement(ContextKey key) {
        this.key = key;
    }
}
