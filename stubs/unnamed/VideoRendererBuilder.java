package unnamed;

import android.content.Context;
import android.os.Handler;

/** Playback engine stand-in (ExoPlayer cannot run here): the settings of a video renderer. */
public final class VideoRendererBuilder {
    public final Context context;
    public Object codecAdapterFactory;
    public CodecSelector codecSelector;
    public long joiningTimeMs;
    public boolean decoderFallback;
    public Handler eventHandler;
    public ItemHolder eventListener;
    public int maxDroppedFrames;

    public VideoRendererBuilder(Context context) {
        this.context = context;
    }
}
