package unnamed;

/** Kind 27 is the audio processor chain of the passthrough sink: no processors. JOB_KEY keys a context's job. */
public final class SharedLambda implements AudioProcessorChain {
    /** The key of the job element of a coroutine context. */
    public static final ContextKey JOB_KEY = new ContextKey("Job");

    public final int kind;

    public SharedLambda(int kind) {
        this.kind = kind;
    }
}
