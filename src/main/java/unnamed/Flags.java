package unnamed;

import android.util.SparseBooleanArray;

/** The event flags gathered for one listener between flushes. */
public final class Flags {
    private final SparseBooleanArray flags;

    Flags(SparseBooleanArray flags) {
        this.flags = flags;
    }

    public boolean contains(int flag) {
        return flags.get(flag);
    }

    public int size() {
        return flags.size();
    }
}
