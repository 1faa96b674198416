package unnamed;

/** Kind 27 is the audio processor chain of the passthrough sink: no processors. */
public final class SharedLambda implements AudioProcessorChain {
    public final int kind;

    public SharedLambda(int kind) {
        this.kind = kind;
    }
}
