package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): builds a media item's live settings. */
public final class MediaItemMetadataBuilder {
    public long targetOffsetMs = -9223372036854775807L;
}
