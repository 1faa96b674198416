/*
 * Clamps a long into min..max; when min exceeds max, min wins because it is applied last.
 */
package unnamed;

public final class Ranges {
    private Ranges() {}

    /**
     * For example, clamp(15, 0, 10) gives 10 and clamp(-3, 0, 10) gives 0.
     */
    public static long clamp(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }
}
