/*
 * Posts each command to the handler's looper; a refused post becomes RejectedExecutionException
 * rather than a silently dropped command.
 */
package unnamed

import android.os.Handler
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException

/** Runs callbacks on a handler's thread. */
class CallbackHandlerExecutor(private val handler: Handler) : Executor {
  override fun execute(command: Runnable) {
    if (!handler.post(command)) {
      throw RejectedExecutionException("$handler is shutting down")
    }
  }
}
