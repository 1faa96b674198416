package unnamed;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The thread that renders subtitle frames into atlas slots. Message 1 renders the newest pending
 * request through the frame scheduler and submits the slot to show; message 2 shuts down.
 */
public final class AssRenderThread extends HandlerThread {
    public final RenderHost session;
    public final ValueSupplier slotPool;
    public final ValueSupplier generation;
    public final ValueSupplier activeSlotIndex;
    public final SlotOutput output;
    public final boolean prefetchEnabled;
    public final Handler handler;
    public final AtomicReference<FrameRequest> pendingFrame = new AtomicReference<>();
    public long lastRequestTime;
    public boolean bitmapActive;
    public long lastGeneration = Long.MIN_VALUE;
    public long bitmapDrawSeq;
    public FrameScheduler scheduler;
    public long schedulerGeneration = Long.MIN_VALUE;
    /** Renders since the scheduler was built; prefetch waits for three. */
    public int warmupCount;
    /** How long the last render took. */
    public long renderDurationMs;
    public long staleFrames;
    public long lastPrefetchNanos = Long.MIN_VALUE / 2;
    public long lastPrefetchEventMs = -1;

    public AssRenderThread(RenderHost session, ValueSupplier slotPool, ValueSupplier generation, ValueSupplier activeSlotIndex,
            SlotOutput output, boolean prefetchEnabled) {
        super("AssRenderThread");
        this.session = session;
        this.slotPool = slotPool;
        this.generation = generation;
        this.activeSlotIndex = activeSlotIndex;
        this.output = output;
        this.prefetchEnabled = prefetchEnabled;
        start();
        handler = new Handler(getLooper(), new RenderMessageCallback(1, this));
    }

    /** Replaces any request not yet rendered. */
    public void request(FrameRequest request) {
        pendingFrame.set(request);
        handler.sendEmptyMessage(1);
    }

    public void shutdown() {
        ShutdownWaiter.send(handler, 2, new ShutdownRequest(() -> null));
    }
}
