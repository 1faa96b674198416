package unnamed;

/** The outcome of a load: a {@link Success} or a failure. */
public abstract class Result2 {
    /** The key an element of a context is found under; a load's outcome has none. */
    public ElementKey getKey() {
        return null;
    }
}
