package unnamed;

/** Whoever a StateHolder keeps state for. */
public interface OwnerRef {
}
