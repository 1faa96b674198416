package unnamed;

/** The index of the slot on screen (renderer.lastFrameIndex), -1 before the first frame. */
public final class FrameCallbackRef implements ValueSupplier {
    public final int kind;
    public final SurfaceAtlasRenderer renderer;

    public FrameCallbackRef(int kind, SurfaceAtlasRenderer renderer) {
        this.kind = kind;
        this.renderer = renderer;
    }

    @Override
    public Object get() {
        return renderer.lastFrameIndex;
    }
}
