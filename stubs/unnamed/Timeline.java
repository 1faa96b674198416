package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): a media item: its id, clipping, source, live settings, metadata and request. */
public final class Timeline {
    public final TimelineConfig clipping;
    public final MediaSourceConfig sourceConfig;
    public final DisplayMetadata metadata;
    public final PlaceholderMetadata request;

    public Timeline(String mediaId, TimelineConfig clipping, MediaSourceConfig sourceConfig, MediaItemMetadata liveConfiguration,
            DisplayMetadata metadata, PlaceholderMetadata request) {
        this.clipping = clipping;
        this.sourceConfig = sourceConfig;
        this.metadata = metadata;
        this.request = request;
    }
}
