/*
 * Maps each DataStore snapshot to the value under one key, passing strings through
 * decodeStoredList and emitting the raw string when that yields null.
 */
package unnamed

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** The value stored under the key, with a platform-encoded string list decoded. */
class PreferenceValueFlow(private val source: Flow<Preferences>, private val key: Preferences.Key<*>, private val holder: PreferencesStore) : Flow<Any?> {
  override suspend fun collect(collector: FlowCollector<Any?>) {
    source.collect(
        object : FlowCollector<Preferences> {
          override suspend fun emit(value: Preferences) {
            val stored = value[key]
            // A missing key emits null, and non-string values pass unchanged.
            collector.emit(if (stored is String) decodeStoredList(stored) ?: stored else stored)
          }
        })
  }
}
