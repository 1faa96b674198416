package unnamed;

import java.util.regex.Matcher;

/** A URL found in a text. */
public final class UrlMatcher {
    public final Matcher matcher;

    public UrlMatcher(Matcher matcher) {
        this.matcher = matcher;
    }
}
