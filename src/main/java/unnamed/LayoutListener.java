package unnamed;

/** Hears each new window layout. */
public interface LayoutListener {
    void accept(Object layout);
}
