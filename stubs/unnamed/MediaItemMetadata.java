package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): a media item's live settings. */
public final class MediaItemMetadata {
    public final long targetOffsetMs;

    public MediaItemMetadata(MediaItemMetadataBuilder builder) {
        targetOffsetMs = builder.targetOffsetMs;
    }
}
