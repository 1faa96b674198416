package unnamed;

public final class NumberParsing {
    private NumberParsing() {}

    /** The whole number in the text, or null when the text is not one. */
    public static Number parse(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
