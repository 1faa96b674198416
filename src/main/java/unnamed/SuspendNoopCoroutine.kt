package unnamed

import androidx.datastore.core.DataMigration

// The cleanup a migration leaves once it has run.
public fun SuspendNoopCoroutine(migration: DataMigration<*>): suspend () -> Unit = {
    migration.cleanUp()
}
