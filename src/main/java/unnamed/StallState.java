package unnamed;

/** When a decoder's current stall began (elapsed realtime), or 0 when it is not stalled. */
public final class StallState {
    public long stallStart;
}
