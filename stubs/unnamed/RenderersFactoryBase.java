package unnamed;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

/**
 * Playback engine stand-in (ExoPlayer cannot run here): the renderers factory, as DefaultRenderersFactory. createRenderers builds the
 * video renderers, the audio sink and the audio renderers through the overridable methods.
 */
public class RenderersFactoryBase {
    protected final Context context;
    protected Object codecAdapterFactory;

    public RenderersFactoryBase(Context context) {
        this.context = context;
    }

    /**
     * Only one video and one audio renderer are built, with fixed mode 0, the default selector and
     * no fallback; DefaultRenderersFactory also adds text and metadata renderers and uses its
     * configured settings.
     */
    public ArrayList<Object> createRenderers(Handler eventHandler, ItemHolder videoListener, ItemHolder audioListener) {
        ArrayList<Object> out = new ArrayList<>();
        buildVideoRenderers(context, 0, CodecSelector.DEFAULT, false, eventHandler, videoListener, out);
        AudioOutput sink = buildAudioSink(context);
        buildAudioRenderers(context, 0, CodecSelector.DEFAULT, false, sink, eventHandler, audioListener, out);
        return out;
    }

    public void buildAudioRenderers(Context context, int extensionRendererMode, CodecSelector mediaCodecSelector,
            boolean enableDecoderFallback, AudioOutput audioSink, Handler eventHandler, ItemHolder audioRendererEventListener,
            ArrayList out) {
        out.add(new CodecAudioRenderer(audioSink));
    }

    public AudioOutput buildAudioSink(Context context) {
        return new AudioSinkBuilder(context).build();
    }

    public void buildVideoRenderers(Context context, int extensionRendererMode, CodecSelector mediaCodecSelector,
            boolean enableDecoderFallback, Handler eventHandler, ItemHolder videoRendererEventListener, ArrayList out) {
        VideoRendererBuilder builder = new VideoRendererBuilder(context);
        builder.codecSelector = mediaCodecSelector;
        builder.eventHandler = eventHandler;
        builder.eventListener = videoRendererEventListener;
        out.add(new CodecVideoRenderer(builder));
    }
}
