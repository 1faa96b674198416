/*
 * A single shared FrameDecision that stands for submitting no frame.
 */
package unnamed;

/** Nothing is submitted. */
public final class NoFrameDecision implements FrameDecision {
    public static final NoFrameDecision INSTANCE = new NoFrameDecision();

    private NoFrameDecision() {}
}
