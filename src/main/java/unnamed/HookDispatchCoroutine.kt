/*
 * Runs the core's hook handler for one mpv hook request, then resumes that request on the player's
 * event queue. For "on_preloaded", it makes the registry's pending token active, passes the
 * handler's result to the core, and finally cancels and releases the token. Failures are logged,
 * not rethrown.
 */
package unnamed

import android.util.Log
import com.beldevex.mpv.MpvPlayer
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

internal class HookDispatchCoroutine(
  private val hookName: String,
  private val core: MpvPlayerCore,
  private val player: MpvPlayer,
  private val requestId: Long,
) {
  suspend fun run(scope: CoroutineScope) {
    // For "on_preloaded", the pending registry entry is moved to the active slot and handled here.
    val hookToken =
      if (hookName == "on_preloaded") {
        val registry = core.hookRegistry
        // Under the registry lock, other lock holders see the move from pending to active as one
        // step.
        synchronized(registry.lock) {
          val pending = registry.pending
          if (pending != null) {
            registry.pending = null
            registry.active = pending
          }
          pending
        }
      } else {
        null
      }

    try {
      val handler = core.handler
      var hookResult: JSONObject? = null

      if (handler != null) {
        // The handler gets a bounded run time; on timeout playback continues without its result.
        val result = withTimeoutOrNull(3000L) { hookResult = handler(hookName) }
        if (result == null) {
          Log.w("MpvPlayerCore", "Hook $hookName handler overran; continuing playback")
        }
      }
      hookToken?.let { core.handleHookResult(it, hookResult) }
    } catch (e: CancellationException) {
      if (BuildConfig.DEBUG) Log.d("MpvPlayerCore", "Hook $hookName handler canceled")
    } catch (e: Exception) {
      Log.w("MpvPlayerCore", "Hook $hookName handler failed; continuing playback", e)
    } finally {
      // Runs on every exit, including timeout, failure and cancellation; continueHook is skipped
      // if the queue no longer holds requestId.
      hookToken?.let {
        it.cancel(null)
        core.hookRegistry.release(it)
      }
      val eventQueue = player.eventQueue
      if (eventQueue.contains(requestId)) {
        eventQueue.continueHook(requestId)
      }
    }
  }
}
