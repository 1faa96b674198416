/*
 * Implements the Flutter SharedPreferencesApi on an Android SharedPreferences file named
 * "FlutterSharedPreferences", which is opened lazily on first use. Each read or write switches to
 * a single-parallelism IO dispatcher and then takes a Mutex, so calls run one at a time. Writes
 * use commit(), which writes to disk before returning. onAttachedToEngine must run before any API
 * call, because the lazy preferences read the lateinit context. It registers this object and a
 * PreferencesStore async API, and detaching registers null for both.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugins.sharedpreferences.SharedPreferencesApi
import io.flutter.plugins.sharedpreferences.SharedPreferencesApiRegistrar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class SharedPreferencesPlugin : FlutterPlugin, SharedPreferencesApi {
    private lateinit var context: Context
    /**
     * Accessing this before onAttachedToEngine has set context throws
     * UninitializedPropertyAccessException, because context is lateinit.
     */
    private val preferencesLazy: Lazy<SharedPreferences> = lazy {
        context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
    }
    private val mutex = Mutex()

    // Single-threaded IO dispatcher so preference writes run in order.
    private val dispatcher = Dispatchers.IO.limitedParallelism(1)

    fun getSharedPreferences(): SharedPreferences = preferencesLazy.value

    override suspend fun clear(
        prefix: String,
        allowList: List<String>
    ) = withContext(dispatcher) {
        mutex.withLock {
            val edit = preferencesLazy.value.edit()
            // Every key that getAllPrefs returns for this prefix and allowList is removed through
            // one editor, so a single commit applies all removals together.
            getAllPrefs(preferencesLazy.value, prefix, allowList).keys.forEach { key ->
                edit.remove(key)
            }
            edit.commit()
            // Returning Unit discards commit's Boolean result, so the override's return type stays
            // Unit.
            Unit
        }
    }

    override suspend fun getAll(
        prefix: String,
        allowList: List<String>
    ) = withContext(dispatcher) {
        mutex.withLock {
            val prefs = preferencesLazy.value
            getAllPrefs(prefs, prefix, allowList)
        }
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        try {
            // Both registrations are in the try, so a failure in either is logged instead of
            // breaking engine attachment. If register throws, registerAsync is skipped.
            SharedPreferencesApiRegistrar().register(this)
            SharedPreferencesApiRegistrar().registerAsync(PreferencesStore(context))
        } catch (ex: Exception) {
            Log.e("SharedPreferencesPlugin", "Received exception while setting up SharedPreferencesPlugin", ex)
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        SharedPreferencesApiRegistrar().register(null)
        SharedPreferencesApiRegistrar().registerAsync(null)
    }

    override suspend fun remove(key: String) = withContext(dispatcher) {
        mutex.withLock {
            val editor = preferencesLazy.value.edit()
            editor.remove(key)
            editor.commit()
            Unit
        }
    }

    override suspend fun setBool(key: String, value: Boolean) = withContext(dispatcher) {
        mutex.withLock {
            val editor = preferencesLazy.value.edit()
            editor.putBoolean(key, value)
            editor.commit()
            Unit
        }
    }

    override suspend fun setDeprecatedStringList(key: String, value: List<String>) =
        withContext(dispatcher) {
            mutex.withLock {
                // The list is turned into one string by encode and stored under the key as an
                // ordinary string preference.
                val encoded = encode(value)
                preferencesLazy.value.edit().putString(key, encoded).commit()
                Unit
            }
        }

    override suspend fun setDouble(key: String, value: Double) = withContext(dispatcher) {
        mutex.withLock {
            // A double is stored as its raw IEEE-754 bits in a long, so 1.0 is saved as
            // 0x3FF0000000000000. A reader must convert it back with Double.fromBits, not read it
            // as an int.
            preferencesLazy.value.edit().putLong(key, value.toRawBits()).commit()
            Unit
        }
    }

    override suspend fun setEncodedStringList(key: String, value: String) = withContext(dispatcher) {
        mutex.withLock {
            preferencesLazy.value.edit()
                .putString(key, value)
                .commit()
            Unit
        }
    }

    /**
     * Integers arrive as Long and are stored with putLong, so the full 64-bit range is kept.
     */
    override suspend fun setInt(key: String, value: Long) = withContext(dispatcher) {
        mutex.withLock {
            preferencesLazy.value.edit().putLong(key, value).commit()
            Unit
        }
    }

    override suspend fun setString(key: String, value: String) = withContext(dispatcher) {
        mutex.withLock {
            preferencesLazy.value.edit().putString(key, value).commit()
            Unit
        }
    }
}
