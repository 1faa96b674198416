package unnamed;

/** Hears a job's completion or cancellation. */
public interface JobNodeHandler extends CompletionCallback {
}
