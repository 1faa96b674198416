package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): plays PCM through the primary sink and passthrough formats through the other. */
public final class FallbackAudioSink implements AudioOutput {
    public final SwitchingAudioSink primary;
    public final ProcessingSink passthrough;
    public final ValueSupplier passthroughFactory;
    public final EventLogger logger;

    public FallbackAudioSink(SwitchingAudioSink primary, ProcessingSink passthrough, ValueSupplier primaryFactory,
            ValueSupplier passthroughFactory, EventLogger logger) {
        this.primary = primary;
        this.passthrough = passthrough;
        this.passthroughFactory = passthroughFactory;
        this.logger = logger;
    }
}
