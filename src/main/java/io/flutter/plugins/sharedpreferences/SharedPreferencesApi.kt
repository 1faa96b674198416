/*
 * Declares the suspend calls that SharedPreferencesApiRegistrar.call dispatches the legacy
 * channels to, after unpacking each message's argument list; getAll is the only call that returns
 * a value.
 */
package io.flutter.plugins.sharedpreferences

/** What Dart can ask of the shared preferences plugin. */
interface SharedPreferencesApi {
  suspend fun remove(key: String)

  suspend fun setBool(key: String, value: Boolean)

  suspend fun setString(key: String, value: String)

  suspend fun setInt(key: String, value: Long)

  suspend fun setDouble(key: String, value: Double)

  suspend fun setEncodedStringList(key: String, value: String)

  suspend fun setDeprecatedStringList(key: String, value: List<String>)

  suspend fun clear(prefix: String, allowList: List<String>)

  suspend fun getAll(prefix: String, allowList: List<String>): Map<String, Any?>
}
