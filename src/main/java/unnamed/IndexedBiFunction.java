package unnamed;

/** Kind 10 is the decoder filter that takes every decoder. */
public final class IndexedBiFunction implements SuspendFunction2 {
    public final int kind;

    public IndexedBiFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object codecInfo, Object mimeType) {
        return Boolean.TRUE;
    }
}
