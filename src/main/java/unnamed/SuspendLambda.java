package unnamed;

import kotlin.coroutines.Continuation;

/** A suspend lambda written by hand: the stdlib's base, with arity and completion. */
public abstract class SuspendLambda extends kotlin.coroutines.jvm.internal.SuspendLambda {
    protected SuspendLambda(int arity, Continuation<Object> completion) {
        super(arity, completion);
    }
}
