package unnamed;

/** Hands a listener the events gathered for it. */
public interface FlushCallback {
    void onFlush(Object listener, Flags flags);
}
