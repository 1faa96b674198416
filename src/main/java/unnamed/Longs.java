/*
 * Hashes a long by XORing its high and low 32 bits.
 */
package unnamed;

public final class Longs {
    private Longs() {}

    public static int hashCode(long value) {
        return (int) (value ^ (value >>> 32));
    }
}
