package unnamed;

/** A function of two values. */
public interface SuspendFunction2 {
    Object apply(Object first, Object second);
}
