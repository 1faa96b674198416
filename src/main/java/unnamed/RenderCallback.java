package unnamed;

/**
 * The atlas renderer's callbacks: kind 0, GL is ready; kind 1, a slot was drawn and is on screen;
 * kind 2, a slot was submitted and goes to GL to be drawn.
 */
public final class RenderCallback {
    public final SurfaceAtlasRenderer renderer;
    public final int kind;

    public RenderCallback(SurfaceAtlasRenderer renderer, int kind) {
        this.renderer = renderer;
        this.kind = kind;
    }

    public void invoke(AtlasSlot slot) {
        switch (kind) {
            case 0:
                renderer.renderState = RenderState.READY;
                return;
            case 1:
                renderer.lastFrameIndex = slot.index;
                return;
            default:
                renderer.renderer.draw(slot);
        }
    }
}
