package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): a media item's clipping settings. */
public final class TimelineConfig {
    public final long startPositionMs;
    public final long endPositionMs;

    public TimelineConfig(TimelineBuilder builder) {
        startPositionMs = builder.startPositionMs;
        endPositionMs = builder.endPositionMs;
    }
}
