/*
 * A continuation that stores the value it is resumed with, sets the sign bit of label, and
 * re-enters MpvPlayerCore.handleResult with itself.
 */
package unnamed;

public final class SuspendInvokeContinuation extends SuspendContinuationBase {
    public Object result;
    public int label;
    public final MpvPlayerCore player;

    public SuspendInvokeContinuation(MpvPlayerCore player, SuspendContinuationBase continuation) {
        super(continuation);
        this.player = player;
    }

    @Override
    public final Object resumeWithResult(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return MpvPlayerCore.handleResult(this.player, false, this);
    }
}
