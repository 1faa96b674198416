package unnamed

import java.util.ArrayList

// Folds the start value over the source entries; a non-null entry fails at once,
// a null entry fails with a NullPointerException when it is checked.
public fun ListFilterCoroutine(
    source: List<Any?>,
    output: ArrayList<Any?>,
): suspend (Any?) -> Any? = lambda@{ start ->
    var data = start
    for (entry in source) {
        // The first non-null entry calls MigrationFold.fail() and returns null, so later entries are never read.
        if (entry != null) {
            MigrationFold.fail()
            return@lambda null
        }
        val shouldRun: Boolean = throw NullPointerException()
        if (shouldRun) {
            output.add(SuspendNoopCoroutine())
            data = throw NullPointerException()
        }
    }
    // Reached only when the source is empty, giving back the start value.
    data
}

/** Fails a migration fold at once, on its first entry. */
object MigrationFold {
  fun fail() {
    throw NullPointerException()
  }
}
