package unnamed;

import android.os.SystemClock;

/**
 * The render side of the atlas: its render thread renders requested frames into the slot pool,
 * and each submitted slot goes on to be drawn.
 */
public final class AtlasSlotManager implements SlotOutput {
    public final AssRenderThread renderThread;
    private final RenderCallback onSubmit;
    private long sequence;

    public AtlasSlotManager(RenderHost renderHost, ValueSupplier slotPool, boolean tripleBuffered, RenderCallback onSubmit,
            ValueSupplier generation, ValueSupplier activeSlotIndex) {
        this.onSubmit = onSubmit;
        // Prefetching needs a third slot besides the one shown and the one being rendered.
        this.renderThread = new AssRenderThread(renderHost, slotPool, generation, activeSlotIndex, this, tripleBuffered);
    }

    /** Asks for the subtitles at a playback position; a newer request replaces an older one not yet rendered. */
    public synchronized void requestFrame(long positionUs, long durationUs) {
        renderThread.request(new FrameRequest(SystemClock.uptimeMillis(), positionUs, durationUs, ++sequence));
    }

    @Override
    public void submit(AtlasSlot slot) {
        onSubmit.invoke(slot);
    }

    public void release() {
        renderThread.shutdown();
    }
}
