package unnamed;

/** The video renderer used in place of the stock one; on TV it logs through the render logger. */
public final class TvVideoRenderer extends CodecVideoRenderer {
    public final boolean isTv;
    public final EventLogger renderLogger;

    public TvVideoRenderer(VideoRendererBuilder builder, boolean isTv, EventLogger renderLogger) {
        super(builder);
        this.isTv = isTv;
        this.renderLogger = renderLogger;
        if (renderLogger != null) {
            renderLogger.write("debug", "video", "TV video renderer (tv=" + isTv + ", joining=" + builder.joiningTimeMs
                    + "ms, maxDroppedFrames=" + builder.maxDroppedFrames + ")");
        }
    }

    @Override
    public String getName() {
        return "TvVideoRenderer";
    }
}
