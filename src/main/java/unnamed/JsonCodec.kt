package unnamed

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import java.io.File
import org.json.JSONArray

/** The marker that starts a platform-encoded string list; with "!" after it, the list is JSON for Dart to decode. */
const val LIST_PREFIX = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu"

/** A platform-encoded string list: the marker, then the list as JSON. */
fun encode(value: List<String>): String = LIST_PREFIX + JSONArray(value).toString()

object JsonCodec {
  private val stores = HashMap<String, DataStore<Preferences>>()

  /** The one DataStore of the app's preferences file; every caller gets the same instance. */
  @JvmStatic
  fun dataStore(context: Context): DataStore<Preferences> {
    val file = File(context.applicationContext.filesDir, "datastore/FlutterSharedPreferences.preferences_pb")
    synchronized(stores) {
      return stores.getOrPut(file.absolutePath) { PreferenceDataStoreFactory.create { file } }
    }
  }

  /** The list in the JSON text of a platform-encoded value (what follows its marker). */
  @JvmStatic
  fun <T> decode(text: String, type: Class<*>): T? {
    val array = JSONArray(text)
    @Suppress("UNCHECKED_CAST")
    return type.cast(List(array.length()) { array.opt(it).takeIf { v -> v != org.json.JSONObject.NULL } }) as T
  }
}

/** The string list a stored value holds when it is platform-encoded, else null. */
fun decodeStoredList(value: String): List<Any?>? =
    if (value.startsWith(LIST_PREFIX) && !value.startsWith("$LIST_PREFIX!")) {
      JsonCodec.decode<List<Any?>>(value.substring(LIST_PREFIX.length), List::class.java)
    } else {
      null
    }

/** The app's preferences DataStore. */
val Context.dataStore: DataStore<Preferences>
  get() = JsonCodec.dataStore(this)
