package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): a set of track groups. */
public final class TrackSet {
    public final TrackGroupList groups;

    public TrackSet(TrackGroupList groups) {
        this.groups = groups;
    }
}
