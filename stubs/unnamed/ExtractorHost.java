package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): hosts an extractor and the output it writes samples to. */
public final class ExtractorHost {
    private Object extractorOutput;
}
