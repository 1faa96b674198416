package unnamed;

/** The link from a job to a child; cancelling the child through it reports whether it was handled. */
public interface ChildLink extends DisposeHandle {
    boolean childCancelled(Throwable cause);
}
