/*
 * Wraps one regex Matcher and hands out its groups as a new GroupList on each call.
 */
package unnamed;

import java.util.regex.Matcher;

/** One match of a pattern. */
public final class PatternMatch {
    private final Matcher matcher;

    PatternMatch(Matcher matcher) {
        this.matcher = matcher;
    }

    public GroupList groups() {
        return new GroupList(matcher);
    }
}
