/*
 * Holds one shared empty map; adding to it throws UnsupportedOperationException.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

public final class StatsDefaults {
    private StatsDefaults() {}

    public static final Map<String, Object> EMPTY = Collections.emptyMap();
}
