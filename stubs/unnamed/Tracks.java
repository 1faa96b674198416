package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): the empty track set. */
public final class Tracks {
    private Tracks() {}

    public static final TrackSet EMPTY = new TrackSet(new TrackGroupList());
}
