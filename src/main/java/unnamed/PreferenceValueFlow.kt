package unnamed

/** The value stored under the key, with a platform-encoded string list decoded. */
class PreferenceValueFlow(private val source: r90, private val key: rd1, private val holder: PreferencesStore) : r90 {
  override suspend fun U(collector: s90) {
    source.U(
        object : s90 {
          override suspend fun h(value: Any?) {
            val stored = (value as e61).c(key)
            collector.h(if (stored is String) decodeStoredList(stored) ?: stored else stored)
          }
        })
  }
}
