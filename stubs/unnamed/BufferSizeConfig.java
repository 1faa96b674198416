package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): the audio track's buffer sizes. */
public final class BufferSizeConfig {
    public int minBufferUs;
    public int maxBufferUs;
    public int bufferMultiplier;
    public int passthroughBufferUs;

    public BufferSizeConfig() {
    }

    public BufferSizeConfig(BufferSizeConfig other) {
        minBufferUs = other.minBufferUs;
        maxBufferUs = other.maxBufferUs;
        bufferMultiplier = other.bufferMultiplier;
        passthroughBufferUs = other.passthroughBufferUs;
    }
}
