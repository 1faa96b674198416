/*
 * Accepts indices 0 through size - 1 only; with size 0 every index throws.
 */
package unnamed;

public final class Checks {
    private Checks() {}

    public static void checkIndex(int index, int size) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + size);
        }
    }
}
