package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): what an event belongs to, as EventTime: the tag of the item that was playing, or null; it is also the item's entry in the queue. */
public final class PlayerSession implements Entry {
    public final Object tag;

    public PlayerSession(Object tag) {
        this.tag = tag;
    }
}
