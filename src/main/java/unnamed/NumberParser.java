/*
 * Turns text into an Integer, or null when parsing fails, as for null, non-numeric or out-of-range
 * text.
 */
package unnamed;

public final class NumberParser {
    private NumberParser() {}

    public static Integer parseIntOrNull(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
