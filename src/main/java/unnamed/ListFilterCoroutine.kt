package unnamed

import androidx.datastore.core.DataMigration
import java.util.ArrayList

// Folds the start value over the source migrations: each one that should run migrates the data
// and leaves its cleanup in output.
public fun ListFilterCoroutine(
    source: List<Any?>,
    output: ArrayList<Any?>,
): suspend (Any?) -> Any? = lambda@{ start ->
    var data = start
    for (entry in source) {
        @Suppress("UNCHECKED_CAST")
        val migration = entry as DataMigration<Any?>
        val shouldRun: Boolean = migration.shouldMigrate(data)
        if (shouldRun) {
            output.add(SuspendNoopCoroutine(migration))
            data = migration.migrate(data)
        }
    }
    data
}
