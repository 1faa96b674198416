package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): the stock video renderer. */
public class CodecVideoRenderer implements NamedObject {
    public final VideoRendererBuilder builder;

    public CodecVideoRenderer(VideoRendererBuilder builder) {
        this.builder = builder;
    }

    @Override
    public String getName() {
        return "MediaCodecVideoRenderer";
    }
}
