/*
 * Reads a stored string-list preference: mode 0 decodes it into strings, and any other mode only
 * classifies the raw string. Both return null when no string is stored.
 */
package unnamed

import io.flutter.plugins.sharedpreferences.SharedPreferencesPigeonOptions
import io.flutter.plugins.sharedpreferences.StringListLookupResultType
import io.flutter.plugins.sharedpreferences.StringListResult

internal class SharedPreferencesListLoader(
  private val mode: Int,
  private val store: PreferencesStore,
  private val key: String,
  private val options: SharedPreferencesPigeonOptions,
) {
  suspend fun load(): Any? =
    if (mode == 0) loadList() else loadResult()

  private suspend fun loadList(): List<String>? {
    val raw = (store.getString(key, options)) ?: return null
    // Only strings that have the shorter literal but not the longer one ending in "!" are decoded,
    // from LIST_PREFIX's length onward.
    if (
      !raw.startsWith("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu!") &&
      raw.startsWith("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu")
    ) {
      val decoded = JsonCodec.decode<List<Any?>>(raw.substring(LIST_PREFIX.length), store.codecType)
      // Non-string elements are dropped, so the returned list can be shorter than the decoded one.
      return decoded?.filterIsInstance<String>()
    }
    return null
  }

  private suspend fun loadResult(): StringListResult? {
    val raw = (store.getString(key, options)) ?: return null
    return when {
      // The "!" literal is checked first because it also starts with the shorter one; only this
      // case returns the raw string.
      raw.startsWith("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu!") ->
        StringListResult(raw, StringListLookupResultType.JSON_ENCODED)
      raw.startsWith("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu") ->
        StringListResult(null, StringListLookupResultType.PLATFORM_ENCODED)
      else -> StringListResult(null, StringListLookupResultType.UNEXPECTED_STRING)
    }
  }
}
