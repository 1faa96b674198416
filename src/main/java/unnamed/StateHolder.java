/*
 * Gives each owner its own buffer, while registry and lock are static and so shared by every
 * instance in the process.
 */
package unnamed;

import java.util.LinkedHashSet;

public final class StateHolder {

    public static final LinkedHashSet registry = new LinkedHashSet();
    public static final Object lock = new Object();
    public final OwnerRef owner;
    public final ResultCallback2 buffer = new MediaFormatter(16);

    public StateHolder(OwnerRef owner) {
        this.owner = owner;
    }
}
