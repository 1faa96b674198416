package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): a media item's request details, none for DEFAULT. */
public final class PlaceholderMetadata {
    public static final PlaceholderMetadata DEFAULT = new PlaceholderMetadata();
}
