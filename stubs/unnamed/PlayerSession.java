package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): what an event belongs to, as EventTime: the tag of the item that was playing, or null. */
public final class PlayerSession {
    public final Object tag;

    public PlayerSession(Object tag) {
        this.tag = tag;
    }
}
