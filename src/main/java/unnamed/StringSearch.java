/*
 * When case matters, this uses String.contains; otherwise it tries each start index with
 * case-insensitive regionMatches.
 */
package unnamed;

public final class StringSearch {
    private StringSearch() {}

    public static boolean contains(String text, CharSequence part, boolean ignoreCase) {
        if (!ignoreCase) {
            return text.contains(part);
        }
        String wanted = part.toString();
        // The bound keeps each window inside text; an empty part matches at index 0, so the result
        // is true.
        for (int i = 0; i + wanted.length() <= text.length(); i++) {
            if (text.regionMatches(true, i, wanted, 0, wanted.length())) {
                return true;
            }
        }
        return false;
    }
}
