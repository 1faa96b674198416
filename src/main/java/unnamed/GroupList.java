package unnamed;

import java.util.AbstractList;
import java.util.regex.Matcher;

/** A match's groups by index; 0 is the whole match, and a group that took no part is null. */
public final class GroupList extends AbstractList<String> {
    private final Matcher matcher;

    GroupList(Matcher matcher) {
        this.matcher = matcher;
    }

    @Override
    public String get(int index) {
        return matcher.group(index);
    }

    @Override
    public int size() {
        return matcher.groupCount() + 1;
    }
}
