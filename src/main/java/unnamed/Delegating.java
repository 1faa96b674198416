package unnamed;

/** Forwards to a delegate. */
public interface Delegating {
    Object getDelegate();
}
