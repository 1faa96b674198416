/*
 * Wraps a preference flow so collectors receive, per emission, the value under one key, cast by
 * caseIndex: 0 Boolean, 1 Long, 2 String, other untyped.
 */
package unnamed

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Collects the source flow through a GuardedSuspendStep of the matching case.
public class SourceCollector(
    val source: Flow<Preferences>,
    val context: Preferences.Key<*>,
    val caseIndex: Int,
) : Flow<Any?> {

    override suspend fun collect(collector: FlowCollector<Any?>) {
        // Indices outside 0-2 become step case 3, never the predicate case.
        when (caseIndex) {
            0 -> source.collect(GuardedSuspendStep(collector, context, 0))
            1 -> source.collect(GuardedSuspendStep(collector, context, 1))
            2 -> source.collect(GuardedSuspendStep(collector, context, 2))
            else -> source.collect(GuardedSuspendStep(collector, context, 3))
        }
    }
}
