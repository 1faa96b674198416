package unnamed;

/**
 * Chooses, per request, the slot to show: a prediction made at the last request, or a fresh
 * render into a free slot. It keeps the last eight request intervals to predict the next one.
 */
public final class FrameScheduler {
    public final int slotCount;
    public final boolean prefetchEnabled;
    public final SlotRenderFunction renderFn;
    public final ValueSupplier generation;
    public final ValueSupplier activeSlotIndex;
    public long lastPositionUs = Long.MIN_VALUE;
    public final long[] intervals = new long[8];
    public int writeIndex;
    public int intervalCount;
    public long predictedPositionUs = Long.MIN_VALUE;
    public long predictedGeneration;
    public boolean reuseCurrent;
    public int predictedSlot = -1;
    public int currentSlot = -1;
    public int shownSlot = -1;
    public SubtitleBitmap currentFrame;
    public long predictionHits;
    public long predictionMisses;
    public long blankSwitches;
    public long skippedPredictions;
    public long prefetchHits;
    private int nextSlot;

    public FrameScheduler(int slotCount, boolean prefetchEnabled, SlotRenderFunction renderFn, ValueSupplier generation,
            ValueSupplier activeSlotIndex) {
        this.slotCount = slotCount;
        this.prefetchEnabled = prefetchEnabled;
        this.renderFn = renderFn;
        this.generation = generation;
        this.activeSlotIndex = activeSlotIndex;
    }

    /** The next slot, in turn, that is neither on screen nor holding the current frame; null if none. */
    public Integer nextFreeSlot() {
        int active = ((Number) activeSlotIndex.get()).intValue();
        for (int i = 0; i < slotCount; i++) {
            int slot = (nextSlot + i) % slotCount;
            if (slot != active && slot != currentSlot) {
                nextSlot = (slot + 1) % slotCount;
                return slot;
            }
        }
        return null;
    }
}
