/*
 * Writes a byte at a long index, narrowed to int for the array access.
 */
package unnamed;

public final class ByteWriter {
    private ByteWriter() {}

    public static void putByte(byte[] array, long index, byte value) {
        array[(int) index] = value;
    }
}
