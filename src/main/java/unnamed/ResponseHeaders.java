/*
 * Exposes Cronet response headers both as the given ordered list and as a lazily built map from
 * each name to all of its values. The map is case-insensitive, unmodifiable and cached on first
 * use.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.chromium.net.UrlResponseInfo;

public final class ResponseHeaders extends UrlResponseInfo.HeaderBlock {
    public final List headerList;
    public Map cachedMap;

    public ResponseHeaders(List headerList) {
        this.headerList = headerList;
    }

    @Override
    public final List getAsList() {
        return headerList;
    }

    @Override
    public final Map getAsMap() {
        // The map is built once, and later calls return the same instance.
        Map cached = this.cachedMap;
        if (cached != null) {
            return cached;
        }
        TreeMap map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry entry : (List<Map.Entry>) headerList) {
            ArrayList list = new ArrayList<>();
            // A repeated name, in any letter case, gets a fresh list holding the earlier values
            // plus the new one. So "Set-Cookie: a" then "set-cookie: b" yields [a, b] under the
            // first-seen spelling.
            if (map.containsKey(entry.getKey())) {
                list.addAll((Collection) map.get(entry.getKey()));
            }
            list.add((String) entry.getValue());
            map.put((String) entry.getKey(), Collections.unmodifiableList(list));
        }
        return this.cachedMap = Collections.unmodifiableMap(map);
    }
}
