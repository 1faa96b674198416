package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): builds a media item's clipping settings. */
public final class TimelineBuilder {
    public long startPositionMs;
    public long endPositionMs = Long.MIN_VALUE;
}
