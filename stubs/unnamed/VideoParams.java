package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): the configuration of an audio output track, as AudioTrackConfig. */
public final class VideoParams {
    public final int encoding;
    public final int sampleRate;
    public final int channelConfig;
    public final boolean tunneling;
    public final int bufferSize;

    public VideoParams(int encoding, int sampleRate, int channelConfig, boolean tunneling, int bufferSize) {
        this.encoding = encoding;
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.tunneling = tunneling;
        this.bufferSize = bufferSize;
    }
}
