package unnamed;

/**
 * Whether an encoding plays on a device too old to ask its outputs: decoded PCM always does, and
 * an encoded format cannot be shown to.
 */
public final class EncodingProbe implements ValueSupplier {
    private final int encoding;

    public EncodingProbe(int encoding) {
        this.encoding = encoding;
    }

    @Override
    public Object get() {
        return !AudioFormats.isPassthroughEncoding(encoding);
    }
}
