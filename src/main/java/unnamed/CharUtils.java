/*
 * Counts a char as whitespace under either Java test, so no-break spaces count too.
 */
package unnamed;

public final class CharUtils {
    private CharUtils() {}

    public static boolean isWhitespace(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }
}
