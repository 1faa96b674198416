/*
 * Collects flags as a set, so adding a flag twice keeps one entry.
 */
package unnamed;

import android.util.SparseBooleanArray;

/** Gathers event flags. */
public final class FlagsBuilder {
    private final SparseBooleanArray flags = new SparseBooleanArray();

    public FlagsBuilder add(int flag) {
        flags.put(flag, true);
        return this;
    }

    public Flags build() {
        // The clone keeps Flags already built unchanged when more flags are added here later.
        return new Flags(flags.clone());
    }
}
