package io.flutter.plugins.sharedpreferences

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import unnamed.JsonMessageCodec
import unnamed.MessageChannel
import unnamed.MessageHandler
import unnamed.MessageRelay

/**
 * Sets an API up to answer Dart's calls, one message channel per method named
 * "dev.flutter.pigeon.shared_preferences_android.SharedPreferencesAsyncApi.<method>". A message
 * is the list of arguments; the reply is [result], or [error class, message, null].
 */
class SharedPreferencesApiRegistrar {
  fun register(api: SharedPreferencesApi?) {
    val relay = messenger ?: throw IllegalStateException("No engine messenger")
    for (method in METHODS) {
      val channel = MessageChannel(relay, PREFIX + method, JsonMessageCodec.INSTANCE)
      channel.setMessageHandler(
          if (api == null) null
          else
              MessageHandler { message, reply ->
                val args = message as List<*>
                scope.launch {
                  val answer =
                      try {
                        listOf(call(api, method, args))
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

  companion object {
    const val PREFIX = "dev.flutter.pigeon.shared_preferences_android.SharedPreferencesAsyncApi."
    private val METHODS =
        listOf("remove", "setBool", "setString", "setInt", "setDouble", "setEncodedStringList",
            "setDeprecatedStringList", "clear", "getAll")
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** The engine's messenger; the app's plugin registration sets it. */
    @JvmStatic var messenger: MessageRelay? = null
  }
}
