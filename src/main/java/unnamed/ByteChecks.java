package unnamed;

public final class ByteChecks {
    private ByteChecks() {}

    /** True for a byte that cannot continue a UTF-8 sequence (outside 0x80..0xBF). */
    public static boolean isNotContinuation(byte b) {
        return b > (byte) 0xBF;
    }
}
