package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): an audio track sink. */
public final class AudioSinkImpl implements AudioOutput {
    public final AudioSinkCallback callback;

    public AudioSinkImpl(BufferSizeConfig bufferSizes, AudioSinkCallback callback) {
        this.callback = callback;
    }
}
