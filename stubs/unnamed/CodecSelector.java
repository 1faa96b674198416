package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): picks the decoders for a format, as MediaCodecSelector. */
public final class CodecSelector {
    public static final CodecSelector DEFAULT = new CodecSelector();
}
