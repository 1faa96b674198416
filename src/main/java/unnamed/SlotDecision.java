package unnamed;

/** Show the slot; updated when the frame must be written into it first. */
public final class SlotDecision implements FrameDecision {
    public final int slot;
    public final SubtitleBitmap frame;
    public final boolean updated;

    public SlotDecision(int slot, SubtitleBitmap frame, boolean updated) {
        this.slot = slot;
        this.frame = frame;
        this.updated = updated;
    }
}
