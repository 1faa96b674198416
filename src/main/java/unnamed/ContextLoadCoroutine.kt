package unnamed

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

// Reads the first value for the named key from the context's preference store.
public fun ContextLoadCoroutine(
    name: String,
    holder: PreferencesStore,
    caseIndex: Int,
): suspend CoroutineScope.() -> Any? = {
    // A key is known by its name alone, so one key serves each case.
    val key: Preferences.Key<*> = stringPreferencesKey(name)
    val context = holder.context
    val flow = JsonCodec.dataStore(context).data
    when (caseIndex) {
        // Cases 0, 2 and 3+ map to Boolean, Long and String lookups, and case 1 uses
        // PreferenceValueFlow.
        0 -> SourceCollector(flow, key, 0).first()
        1 -> PreferenceValueFlow(flow, key, holder).first()
        2 -> SourceCollector(flow, key, 1).first()
        else -> SourceCollector(flow, key, 2).first()
    }
}
