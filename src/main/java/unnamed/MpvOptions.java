package unnamed;

/** What the mpv core logs under. */
public final class MpvOptions {
    public final String logTag;

    public MpvOptions(String logTag) {
        this.logTag = logTag;
    }
}
