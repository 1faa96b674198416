package unnamed;

/** What the scheduler does with a request: show a slot, or nothing. */
public interface FrameDecision {
}
