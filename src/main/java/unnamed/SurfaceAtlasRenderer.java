/*
 * Owns an atlas renderer and a slot manager that draw onto one Surface and share the same
 * RenderHost. Both receive callbacks bound to this instance, among them a state generation key
 * derived from the host's AssRender. The renderer also gets a resolver that fixes the atlas size
 * once. The first resolve call chooses the dimensions, publishes them through volatile fields and
 * releases readyLatch so waiting threads can read them.
 */
package unnamed;

import android.view.Surface;

import com.sellafen.libass.AssRender;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public final class SurfaceAtlasRenderer {

    public final AtlasRenderer renderer;
    public final AtlasSlotManager slotManager;

    /**
     * Lets only the first resolveAtlasDims call compute the atlas size.
     */
    public final AtomicBoolean initialized;
    public final CountDownLatch readyLatch;
    public volatile int atlasWidth = 0;
    public volatile int atlasHeight = 0;
    public RenderState renderState;
    public volatile int lastFrameIndex = -1;
    public final AtomicReference slotsRef;

    public final int bufferCount; // 3 normally, 2 in quirky mode
    public final int maxDim;
    public final RenderHost renderHost;

    public final AtomicLong nextKey;

    public SurfaceAtlasRenderer(Surface surface, int maxDim, int maxBuffers, RenderHost renderHost,
            boolean quirkyMode, float refreshRate) {
        this.renderHost = renderHost;
        this.maxDim = maxDim;

        // Frame interval in nanoseconds, falling back to 60 Hz
        long innerBase = (long) (1E09 / (refreshRate >= 1.0f ? refreshRate : 60f));

        // Quirky mode uses two buffers; the slot manager only learns whether three or more are in
        // use, through bufferCountTriple.
        this.bufferCount = quirkyMode ? 2 : 3;
        boolean bufferCountTriple = this.bufferCount >= 3;

        this.initialized = new AtomicBoolean(false);
        this.readyLatch = new CountDownLatch(1);

        this.lastFrameIndex = -1;

        this.slotsRef = new AtomicReference<>(null);

        SurfaceAtlasRenderer thisRef = this;

        this.nextKey = new AtomicLong(0L);

        // innerBase is the frame interval in nanoseconds: a 120 Hz refresh gives 8,333,333 ns, and
        // any rate below 1 Hz falls back to 60 Hz, giving 16,666,666 ns.
        this.renderer = new AtlasRenderer(
                surface,
                maxDim,
                maxBuffers,
                renderHost,
                innerBase,
                new RenderCallback(thisRef, 0),
                new RenderCallback(thisRef, 1),
                new ActionCallable(0, thisRef, SurfaceAtlasRenderer.class, "rendererStateGeneration",
                        "rendererStateGeneration()J", 0, 0, 0),
                new AtlasDimsResolverRef(1, thisRef, SurfaceAtlasRenderer.class, "resolveAtlasDims",
                        "resolveAtlasDims(I)Lkotlin/Pair;", 0, 0, 0));

        // Shares renderHost and the same generation function with the renderer, so both compare
        // against one generation key.
        this.slotManager = new AtlasSlotManager(
                renderHost,
                new ActionCallable(0, thisRef, SurfaceAtlasRenderer.class, "acquireSlots",
                        "acquireSlots()Lcom/sellafen/libass/media/widget/AtlasSlots;", 0, 0, 1),
                bufferCountTriple,
                new RenderCallback(thisRef, 2),
                new ActionCallable(0, thisRef, SurfaceAtlasRenderer.class, "rendererStateGeneration",
                        "rendererStateGeneration()J", 0, 0, 2),
                new FrameCallbackRef(1, thisRef)
        );
    }

    // Combined key: identityHashCode(bits63..32) | changeCounter(bits31..0)
    public static final long rendererStateGeneration(SurfaceAtlasRenderer m) {
        AssRender render = m.renderHost.assRender;
        // Packs the AssRender identity into the upper 32 bits and its change counter into the
        // lower 32; for example, identity 0x12 and counter 5 give 0x0000001200000005. The mask
        // keeps a negative or oversized counter from spilling into the identity half.
        if (render != null) {
            long changeCounter = render.changeCounter.get();
            return ((long) System.identityHashCode(render) << 32) | (changeCounter & 0xFFFFFFFFL);
        }
        // -1 stands for no AssRender attached.
        return -1L;
    }

    public final AtlasDims resolveAtlasDims(int ww) {
        // Only the first call computes the size; later calls return the stored size whatever ww
        // they pass.
        if (initialized.compareAndSet(false, true)) {
            // For example, ww 3000 gives 2048x4096. With ww 10000 and maxDim 4096 the atlas is
            // 4096 wide and min(10000, 4096) = 4096 high; with maxDim 2048 it is 2048 wide and
            // min(10000, 8192) = 8192 high.
            if (ww < 4096) {
                this.atlasWidth = 2048;
                this.atlasHeight = 4096;
            } else {
                int aw = (this.maxDim > 2048) ? 4096 : 2048;
                this.atlasWidth = aw;
                // Keep the atlas within 16777216 pixels
                this.atlasHeight = Math.min(ww, 16777216 / aw);
            }
            // Released only after both fields are written, so threads waiting on readyLatch then
            // see the final size.
            readyLatch.countDown();
        }
        Integer width = this.atlasWidth;
        Integer height = this.atlasHeight;
        return new AtlasDims(width, height);
    }
}
