/*
 * Connects Dart's preference calls to Kotlin. Each method name gets a JSON message channel on the
 * static engine messenger, and each message is handled in its own coroutine. call passes the
 * arguments on to a SharedPreferencesApi, and callAsync passes them to the PreferencesStore
 * pieces. messenger must be set before register or registerAsync runs.
 */
package io.flutter.plugins.sharedpreferences

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import unnamed.ActionTask
import unnamed.ContextLoadCoroutine
import unnamed.JsonMessageCodec
import unnamed.MessageChannel
import unnamed.MessageHandler
import unnamed.MessageRelay
import unnamed.PersistStringTask
import unnamed.PreferencesStore
import unnamed.SharedPreferencesListLoader
import unnamed.saveDouble

/**
 * Sets the plugin's APIs up to answer Dart's calls, one message channel per method: the legacy API
 * on "dev.flutter.pigeon.shared_preferences_android.SharedPreferencesApi.<method>", the
 * DataStore-backed store on "...SharedPreferencesAsyncApi.<method>". A message is the list of
 * arguments; the reply is [result], or [error class, message, null].
 */
class SharedPreferencesApiRegistrar {
  /**
   * A null api passes a null handler to every legacy channel; otherwise each method name is routed
   * through call.
   */
  fun register(api: SharedPreferencesApi?) = setUp(PREFIX, METHODS, api?.let { { method, args -> call(it, method, args) } })

  fun registerAsync(store: PreferencesStore?) =
      setUp(ASYNC_PREFIX, ASYNC_METHODS, store?.let { { method, args -> callAsync(it, method, args) } })

  private fun setUp(prefix: String, methods: List<String>, handler: (suspend (String, List<*>) -> Any?)?) {
    // Checked before any channel is made, so a call that comes before messenger is set throws and
    // touches no channel.
    val relay = messenger ?: throw IllegalStateException("No engine messenger")
    for (method in methods) {
      val channel = MessageChannel(relay, prefix + method, JsonMessageCodec.INSTANCE)
      channel.setMessageHandler(
          if (handler == null) null
          else
              MessageHandler { message, reply ->
                val args = message as List<*>
                // Each message gets its own coroutine, and the reply is sent only after the
                // handler returns or throws.
                scope.launch {
                  val answer =
                      try {
                        // Setters return null, so their reply is [null]; getAll returns its map,
                        // giving [map].
                        listOf(handler(method, args))
                      } catch (e: Exception) {
                        listOf(e.javaClass.simpleName, e.message, null)
                      }
                  reply.reply(answer)
                }
              })
    }
  }

  @Suppress("UNCHECKED_CAST")
  private suspend fun call(api: SharedPreferencesApi, method: String, args: List<*>): Any? {
    val key = args[0] as String
    // Any method not matched earlier falls to getAll. For clear and getAll the first argument is
    // the prefix, and a missing or null second argument becomes an empty allow list. Numbers go
    // through Number, so an Integer or a Long argument both work: 5 arriving as an Int is passed
    // as 5L.
    when (method) {
      "remove" -> api.remove(key)
      "setBool" -> api.setBool(key, args[1] as Boolean)
      "setString" -> api.setString(key, args[1] as String)
      "setInt" -> api.setInt(key, (args[1] as Number).toLong())
      "setDouble" -> api.setDouble(key, (args[1] as Number).toDouble())
      "setEncodedStringList" -> api.setEncodedStringList(key, args[1] as String)
      "setDeprecatedStringList" -> api.setDeprecatedStringList(key, args[1] as List<String>)
      "clear" -> api.clear(key, (args.getOrNull(1) as List<String>?) ?: emptyList())
      else -> return api.getAll(key, (args.getOrNull(1) as List<String>?) ?: emptyList())
    }
    return null
  }

  /** Each method through the store's piece for it: [key, value, options] for a set, [key, options] for a get. */
  private suspend fun callAsync(store: PreferencesStore, method: String, args: List<*>): Any? {
    // The first argument is the key and the last is the options map, whose fileName picks the
    // preferences file. A null options map gives the default file.
    val key = args[0] as String
    val options = SharedPreferencesPigeonOptions((args.last() as Map<*, *>?)?.get("fileName") as String?)
    // Wraps this handler coroutine's own context, so the store pieces invoked with reader run
    // inside this call's job and dispatcher.
    val reader = CoroutineScope(kotlin.coroutines.coroutineContext)
    // Typed reads fall to else, where the method's index in ASYNC_GETS selects the read; getInt,
    // for example, is index 2.
    when (method) {
      "setString" -> ActionTask(store, key, args[1] as String, 0).invoke(reader)
      "setInt" -> PersistStringTask(key, store, (args[1] as Number).toLong()).run()
      "setDouble" -> store.saveDouble(key, (args[1] as Number).toDouble())(reader)
      "getStringList" -> return SharedPreferencesListLoader(0, store, key, options).load()
      "getPlatformEncodedStringList" ->
          return (SharedPreferencesListLoader(1, store, key, options).load() as StringListResult?)?.let {
            // The encoding comes back as its enum ordinal, so Dart gets [json text, 0, 1 or 2]; a
            // null lookup replies null.
            listOf(it.jsonEncodedValue, it.type.ordinal)
          }
      else -> return ContextLoadCoroutine(key, store, ASYNC_GETS.indexOf(method))(reader)
    }
    // Setters reply with null.
    return null
  }

  companion object {
    const val PREFIX = "dev.flutter.pigeon.shared_preferences_android.SharedPreferencesApi."
    const val ASYNC_PREFIX = "dev.flutter.pigeon.shared_preferences_android.SharedPreferencesAsyncApi."
    private val METHODS =
        listOf("remove", "setBool", "setString", "setInt", "setDouble", "setEncodedStringList",
            "setDeprecatedStringList", "clear", "getAll")
    /** The typed reads, in ContextLoadCoroutine's case order. */
    private val ASYNC_GETS = listOf("getBool", "getDouble", "getInt", "getString")
    /**
     * ASYNC_GETS is appended last, so each typed read gets a channel as well.
     */
    private val ASYNC_METHODS = listOf("setString", "setInt", "setDouble", "getStringList", "getPlatformEncodedStringList") + ASYNC_GETS
    /**
     * Shared by every channel of both APIs and running on the main thread; SupervisorJob keeps one
     * failed coroutine from cancelling the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** The engine's messenger; the app's plugin registration sets it. */
    @JvmStatic var messenger: MessageRelay? = null
  }
}
