/*
 * Job that is always active and cannot be cancelled or completed: cancellation requests do
 * nothing, start reports false, and completion or child registrations get the no-op handle. Asking
 * for its cancellation exception throws IllegalStateException, since it never has one.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class NonCancellableJob extends ContextElement implements JobHandle {
    /**
     * Shared instance registered under SharedLambda.JOB_KEY.
     */
    public static final NonCancellableJob instance = new NonCancellableJob(SharedLambda.JOB_KEY);

    public NonCancellableJob(ContextKey ioScheduler) {
        super(ioScheduler);
    }

    @Override
    public final DisposeHandle invokeOnCompletion(boolean invokeImmediately, boolean onCancelling, JobNodeHandler handler) {
        return NoOpHandle.INSTANCE;
    }

    @Override
    public final CancellationException getCancellationException() {
        throw new IllegalStateException("This job is always active");
    }

    @Override
    public final boolean start() {
        // Returns false because the job is already active and has nothing to start.
        return false;
    }

    @Override
    public final DisposeHandle onCompletion(CompletionCallback handler) {
        return NoOpHandle.INSTANCE;
    }

    @Override
    public final String toString() {
        return "NonCancellable";
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final ChildLink attachChild(ChildJob record) {
        return NoOpHandle.INSTANCE;
    }

    @Override
    public final void cancel(CancellationException cause) {
    }
}
