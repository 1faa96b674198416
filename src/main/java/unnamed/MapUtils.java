package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MapUtils {
    private MapUtils() {}

    /** A map of the pairs in their order; a later pair replaces an earlier one with its key. */
    public static Map<Object, Object> mapOf(AtlasDims... pairs) {
        Map<Object, Object> map = new LinkedHashMap<>();
        for (AtlasDims pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }

    /** A snapshot that later changes to the source do not reach. */
    public static <K, V> Map<K, V> copyOf(Map<K, V> source) {
        return Collections.unmodifiableMap(new LinkedHashMap<>(source));
    }
}
