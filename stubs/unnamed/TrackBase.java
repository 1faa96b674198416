package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): a selected track: its format, its index in its group, and the group. */
public abstract class TrackBase {
    public abstract MediaFormat2 getFormat();

    public abstract Integer getTrackIndex();

    public abstract TrackSource getGroup();
}
