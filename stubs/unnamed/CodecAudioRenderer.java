package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): the stock audio renderer, writing to its sink. */
public class CodecAudioRenderer implements NamedObject {
    public final AudioOutput sink;

    public CodecAudioRenderer(AudioOutput sink) {
        this.sink = sink;
    }

    @Override
    public String getName() {
        return "MediaCodecAudioRenderer";
    }
}
