package unnamed;

/** A callback that maps one value to another. */
public interface ResultCallback2 {
    Object format(Object arg);
}
