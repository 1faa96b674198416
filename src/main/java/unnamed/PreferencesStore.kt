/*
 * Reads and writes string preferences in the context's DataStore, with each name turned into a
 * string key.
 */
package unnamed

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import io.flutter.plugins.sharedpreferences.SharedPreferencesPigeonOptions
import kotlinx.coroutines.flow.first

/** The DataStore-backed preferences of the app. */
class PreferencesStore(@JvmField val context: Context) {
  /** What platform-encoded lists decode to. */
  @JvmField val codecType: Class<*> = List::class.java

  /**
   * edit applies the change as one transaction and suspends until it is written.
   */
  suspend fun putString(key: String, value: String) {
    context.dataStore.edit { it[stringPreferencesKey(key)] = value }
  }

  /**
   * Takes only the current snapshot through first(), so it returns once rather than watching; a
   * missing key gives null.
   */
  suspend fun getString(key: String, options: SharedPreferencesPigeonOptions?): String? =
      context.dataStore.data.first()[stringPreferencesKey(key)]
}

typealias SettingsStore = PreferencesStore
