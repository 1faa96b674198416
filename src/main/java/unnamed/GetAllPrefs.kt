package unnamed

import android.content.SharedPreferences

/**
 * The preferences whose keys start with the prefix and, when the allow list is not empty, are in
 * it. Platform-encoded string lists come back decoded.
 */
fun getAllPrefs(prefs: SharedPreferences, prefix: String, allowList: List<String>): Map<String, Any?> {
  val result = HashMap<String, Any?>()
  for ((key, value) in prefs.all) {
    if (key.startsWith(prefix) && (allowList.isEmpty() || key in allowList)) {
      result[key] =
          if (value is String) decodeStoredList(value) ?: value else value
    }
  }
  return result
}
