/*
 * Sorts CronetProvider objects by version, newest first, comparing dotted version strings number
 * by number.
 */
package unnamed;

import java.util.Comparator;

import org.chromium.net.CronetProvider;

/** Kind 2 orders Cronet providers newest version first; equal versions keep their order. */
public final class ModeComparator implements Comparator<Object> {
    public final int kind;

    public ModeComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        // The arguments are swapped (b before a) so that higher versions sort first. An argument
        // that is not a CronetProvider throws ClassCastException.
        return compareVersions(((CronetProvider) b).getVersion(), ((CronetProvider) a).getVersion());
    }

    /** Dotted versions by their numbers: "114.0.5735.33" is after "113.5672.61". */
    static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        // A missing part counts as 0, so "1.2" equals "1.2.0".
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            long l = i < left.length ? parse(left[i]) : 0;
            long r = i < right.length ? parse(right[i]) : 0;
            if (l != r) {
                // The first differing part decides: 114 against 113 returns a positive result.
                return Long.compare(l, r);
            }
        }
        return 0;
    }

    /**
     * A part that is not a plain number, such as "0-beta", counts as 0.
     */
    private static long parse(String part) {
        try {
            return Long.parseLong(part);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
