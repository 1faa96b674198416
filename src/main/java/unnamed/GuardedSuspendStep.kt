package unnamed

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

// Collector step: forwards the value stored under a preference key (cases 0-3),
// or passes values through while a predicate holds (case 4).
public class GuardedSuspendStep : FlowCollector<Any?> {
    val caseIndex: Int
    /**
     * Holds the preference key for cases 0-3 and the predicate for case 4; emit casts it by
     * caseIndex.
     */
    val arg: Any?
    val next: FlowCollector<Any?>

    constructor(predicate: suspend (Any?) -> Boolean, next: FlowCollector<Any?>) {
        caseIndex = 4
        arg = predicate
        this.next = next
    }

    /**
     * caseIndex must be 0-3 here, because any other value takes the predicate branch and casts the
     * key to the predicate.
     */
    constructor(next: FlowCollector<Any?>, key: Preferences.Key<*>, caseIndex: Int) {
        this.caseIndex = caseIndex
        this.next = next
        arg = key
    }

    override suspend fun emit(p: Any?) {
        when (caseIndex) {
            // Cases 0-2 cast the stored value, so a value of another type throws
            // ClassCastException.
            0 -> next.emit((p as Preferences)[arg as Preferences.Key<*>] as Boolean?)
            1 -> next.emit((p as Preferences)[arg as Preferences.Key<*>] as Long?)
            2 -> next.emit((p as Preferences)[arg as Preferences.Key<*>] as String?)
            3 -> next.emit((p as Preferences)[arg as Preferences.Key<*>])
            else -> {
                @Suppress("UNCHECKED_CAST")
                val shouldRun = (arg as suspend (Any?) -> Boolean)(p)
                // Abort the upstream flow as soon as the predicate rejects a value.
                if (!shouldRun) throw AbortFlowException(this)
                next.emit(p)
            }
        }
    }
}
