/*
 * Always throws ArrayIndexOutOfBoundsException naming the character and index where a write
 * failed.
 */
package unnamed;

public final class Utf8Errors {
    private Utf8Errors() {}

    public static void writeFailed(char c, long position) {
        throw new ArrayIndexOutOfBoundsException("Failed writing " + c + " at index " + position);
    }
}
