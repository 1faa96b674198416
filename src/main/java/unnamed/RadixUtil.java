/*
 * Forwards to RadixUtils.checkRadix, which returns the radix or throws.
 */
package unnamed;

public final class RadixUtil {
    private RadixUtil() {}

    public static int checkRadix(int radix) {
        return RadixUtils.checkRadix(radix);
    }
}
