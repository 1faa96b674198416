package unnamed;

/** Strict UTF-8 between bytes and strings. */
public abstract class CodecBase {
    public abstract String decodeUtf8(byte[] bytes, int index, int size) throws InvalidEncodingException;

    /** Writes the string into bytes[offset, offset + size) and returns the position after it. */
    public abstract int encodeUtf8(String str, byte[] bytes, int offset, int size);
}
