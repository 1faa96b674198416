/*
 * Throws IndexOutOfBoundsException only when an exclusive end index exceeds the size; an end equal
 * to the size passes.
 */
package unnamed;

public final class Bounds {
    private Bounds() {}

    public static void checkRange(int toIndex, int size) {
        if (toIndex > size) {
            throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + size + ").");
        }
    }
}
