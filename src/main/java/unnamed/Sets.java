package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class Sets {
    private Sets() {}

    /** An unmodifiable set of the values, in their order. */
    public static Set<Object> of(Object... values) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(values)));
    }
}
