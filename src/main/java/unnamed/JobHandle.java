package unnamed;

import java.util.concurrent.CancellationException;

/** A job: its state, its children, and who hears its completion. */
public interface JobHandle {
    DisposeHandle invokeOnCompletion(boolean invokeImmediately, boolean onCancelling, JobNodeHandler handler);

    CancellationException getCancellationException();

    boolean start();

    DisposeHandle onCompletion(CompletionCallback handler);

    boolean isActive();

    ChildLink attachChild(ChildJob child);

    void cancel(CancellationException cause);

    /** The job this one is a child of; none by default. */
    default JobNode getParent() {
        return null;
    }
}
