package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): the current item's tracks, as Tracks. */
public final class TrackInfo {
    public final TrackGroupList groups;

    public TrackInfo(TrackGroupList groups) {
        this.groups = groups;
    }
}
