/*
 * Linear search for an int in an array; an empty array gives false.
 */
package unnamed;

public final class ProfileUtil {
    private ProfileUtil() {}

    public static boolean contains(int value, int[] array) {
        for (int v : array) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }
}
