package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): the items of a playlist; the empty one is all a stop needs. */
public final class ItemList {
    public static final ItemList EMPTY = new ItemList();
}
