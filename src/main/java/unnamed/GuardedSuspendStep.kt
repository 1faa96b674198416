package unnamed

// Collector step: forwards the value stored under a preference key (cases 0-3),
// or passes values through while a predicate holds (case 4).
public class GuardedSuspendStep : s90 {
    val caseIndex: Int
    /**
     * Holds the preference key for cases 0-3 and the predicate for case 4; h casts it by
     * caseIndex.
     */
    val arg: Any?
    val next: s90

    constructor(predicate: bt, next: s90) {
        caseIndex = 4
        arg = predicate
        this.next = next
    }

    /**
     * caseIndex must be 0-3 here, because any other value takes the predicate branch and casts the
     * key to bt.
     */
    constructor(next: s90, key: rd1, caseIndex: Int) {
        this.caseIndex = caseIndex
        this.next = next
        arg = key
    }

    override suspend fun h(p: Any?) {
        when (caseIndex) {
            // Cases 0-2 cast the stored value, so a value of another type throws
            // ClassCastException.
            0 -> next.h((p as e61).c(arg as rd1) as Boolean?)
            1 -> next.h((p as e61).c(arg as rd1) as Long?)
            2 -> next.h((p as e61).c(arg as rd1) as String?)
            3 -> next.h((p as e61).c(arg as rd1))
            else -> {
                val shouldRun = (arg as bt).f(p) as Boolean
                // Abort the upstream flow as soon as the predicate rejects a value.
                if (!shouldRun) throw b(this)
                next.h(p)
            }
        }
    }
}
