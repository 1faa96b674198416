/*
 * Callback taking a value and a Continuation, in Kotlin suspend-function form.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public interface SuspendFunction {
    Object run(Object value, Continuation continuation);
}
