package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TextPattern {
    private TextPattern() {}

    /** The first match in the text, or null. */
    public static PatternMatch find(Pattern pattern, CharSequence text) {
        Matcher matcher = pattern.matcher(text);
        return matcher.find() ? new PatternMatch(matcher) : null;
    }
}
