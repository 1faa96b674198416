/*
 * Writes timeoutMs into the DataStore under a long key named by text and returns the result of
 * edit.
 */
package unnamed

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey

class PersistStringTask(
    private val text: String,
    private val owner: PreferencesStore,
    private val timeoutMs: Long
) {

    suspend fun run(): Any? {
        val key = longPreferencesKey(text)
        return owner.context.dataStore.edit { it[key] = timeoutMs }
    }
}
