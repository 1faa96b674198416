package unnamed;

/** Hears that a job completed, with its cause or null. */
public interface CompletionCallback {
    void invoke(Throwable cause);
}
