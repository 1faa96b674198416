package unnamed;

import com.sellafen.libass.AssRender;
import com.sellafen.libass.AssTrack;

/**
 * Renders the session's track at a time into a slot of the pool, and times it. Returns null when
 * there is no renderer or track.
 */
public final class SlotRenderFunction {
    private final AssRenderThread thread;
    private final AtlasSlotPool pool;

    public SlotRenderFunction(AssRenderThread thread, AtlasSlotPool pool) {
        this.thread = thread;
        this.pool = pool;
    }

    public Object apply(long positionMs, int slotIndex) {
        AssRender render = thread.session.assRender;
        AssTrack track = thread.session.track;
        if (render == null || track == null) {
            return null;
        }
        AtlasSlot slot = pool.slots[slotIndex];
        long start = System.nanoTime();
        int changed;
        render.lock.lock();
        try {
            changed = render.render(track, positionMs, slot.image, slot.meta);
        } finally {
            render.lock.unlock();
        }
        thread.renderDurationMs = (System.nanoTime() - start) / 1_000_000L;
        thread.warmupCount++;
        return new SubtitleBitmap(changed, slot.meta.getInt(0) == 0);
    }
}
