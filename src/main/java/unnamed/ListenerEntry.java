package unnamed;

/** A listener with the events not yet flushed to it. */
public final class ListenerEntry {
    public final Object listener;
    public FlagsBuilder flagsBuilder = new FlagsBuilder();
    public boolean needsFlush;
    public boolean released;

    public ListenerEntry(Object listener) {
        this.listener = listener;
    }
}
