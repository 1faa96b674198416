/*
 * Lets Java subclasses write a coroutine continuation by overriding resumeWithResult, which the
 * Kotlin runtime reaches through invokeSuspend.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** A hand-written continuation: invokeSuspend hands on to resumeWithResult. */
public abstract class SuspendContinuationBase extends ContinuationImpl {
    /**
     * completion is the continuation that the stdlib resumes once this one finishes.
     */
    protected SuspendContinuationBase(Continuation<Object> completion) {
        super(completion);
    }

    public abstract Object resumeWithResult(Object result);

    /**
     * invokeSuspend is final, so subclasses cannot bypass resumeWithResult, and its return value
     * goes back to the stdlib unchanged.
     */
    @Override
    protected final Object invokeSuspend(Object result) {
        return resumeWithResult(result);
    }
}
