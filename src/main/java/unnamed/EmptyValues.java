/*
 * A shared immutable empty list; any attempt to modify it throws.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class EmptyValues {
    private EmptyValues() {}

    public static final List<Object> LIST = Collections.emptyList();
}
