package unnamed;

/** A hook mpv waits on until it is continued. */
public final class FrameEntry {
    public final long id;
    public final String hookName;

    public FrameEntry(long id, String hookName) {
        this.id = id;
        this.hookName = hookName;
    }
}
