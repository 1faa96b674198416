/*
 * Holds the atlas's limits and timing and owns one AssGlThread, created on construction. draw
 * queues a slot for that thread and release shuts it down.
 */
package unnamed;

import android.view.Surface;

/** The GL side of the atlas: its GL thread draws the slots it is given onto the surface. */
public final class AtlasRenderer {
    public final AssGlThread glThread;
    public final int maxDim;
    public final int maxBuffers;
    public final RenderHost renderHost;
    public final long frameIntervalNs;
    public final ValueSupplier generation;

    public AtlasRenderer(Surface surface, int maxDim, int maxBuffers, RenderHost renderHost, long frameIntervalNs,
            RenderCallback onReady, RenderCallback onDrawn, ValueSupplier generation, AtlasDimsResolverRef atlasDims) {
        this.maxDim = maxDim;
        this.maxBuffers = maxBuffers;
        this.renderHost = renderHost;
        this.frameIntervalNs = frameIntervalNs;
        this.generation = generation;
        // The GL thread's initial surface is maxDim wide and half as high, so 1920 gives 1920 by
        // 960. Its thread starts here, before the constructor returns.
        this.glThread = new AssGlThread(surface, maxDim, maxDim / 2, atlasDims, onReady, onDrawn);
    }

    public void draw(AtlasSlot slot) {
        glThread.draw(slot);
    }

    public void release() {
        glThread.shutdown();
    }
}
