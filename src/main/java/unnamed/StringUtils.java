package unnamed;

public final class StringUtils {
    private StringUtils() {}

    /** True for an empty text or one of whitespace only. */
    public static boolean isBlank(CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            if (!CharUtils.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** The index of part in text from start, or -1; mask 4 means case matters. */
    public static int indexOf(CharSequence text, String part, int start, boolean ignoreCase, int mask) {
        boolean ignore = (mask & 4) == 0 && ignoreCase;
        for (int i = Math.max(start, 0); i <= text.length() - part.length(); i++) {
            if (regionMatches(part, text, i, part.length(), ignore)) {
                return i;
            }
        }
        return -1;
    }

    /** Whether the first len chars of self match other from otherOffset. */
    public static boolean regionMatches(CharSequence self, CharSequence other, int otherOffset, int len, boolean ignoreCase) {
        if (otherOffset < 0 || len > self.length() || otherOffset + len > other.length()) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            char a = self.charAt(i);
            char b = other.charAt(otherOffset + i);
            if (a != b && (!ignoreCase || Character.toLowerCase(a) != Character.toLowerCase(b))) {
                return false;
            }
        }
        return true;
    }

    /** The first index from start (at least 0) of any of the chars, or -1. */
    public static int indexOfAny(CharSequence text, char[] chars, int start) {
        for (int i = Math.max(start, 0); i < text.length(); i++) {
            for (char c : chars) {
                if (text.charAt(i) == c) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static boolean contains(CharSequence text, CharSequence part, boolean ignoreCase) {
        return StringSearch.contains(text.toString(), part, ignoreCase);
    }
}
