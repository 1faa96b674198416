package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): a media item's title and artwork, none for EMPTY. */
public final class DisplayMetadata {
    public static final DisplayMetadata EMPTY = new DisplayMetadata();
}
