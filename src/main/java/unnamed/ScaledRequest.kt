package unnamed

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit

import kotlinx.coroutines.CoroutineScope

// Stores [value] under [key] in the preferences data store.
internal fun SettingsStore.saveDouble(
    key: String,
    value: Double,
): suspend CoroutineScope.() -> Preferences = {
    context.dataStore.edit { it[doublePreferencesKey(key)] = value }
}
