package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): a video decoder's counters, as DecoderCounters. */
public final class DecoderInfo {
    /** Frames rendered. */
    public int frameCount;
    public int inputBufferCount;
    public int decodeBufferCount;
    public int skippedInputBufferCount;
}
