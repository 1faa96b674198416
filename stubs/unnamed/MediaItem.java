package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): an item's subtitle configurations, none for EMPTY. */
public final class MediaItem {
    public static final MediaItem EMPTY = new MediaItem();
}
