/*
 * Holds one shared immutable empty list; any attempt to modify it throws
 * UnsupportedOperationException.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class EmptyItems {
    private EmptyItems() {}

    public static final List<Object> INSTANCE = Collections.emptyList();
}
