package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Job

/**
 * Passes values on to [collector] only from the coroutine it was made in and only until it is
 * released.
 */
class CheckedCollector(private val collector: FlowSink, private val context: CoroutineContext) : FlowSink {
  private var released = false

  override suspend fun emit(value: Any?) {
    check(!released) { "Flow collector was used after it was released" }
    check(coroutineContext[Job] === context[Job]) {
      "Flow invariant is violated: emission from another coroutine is not allowed"
    }
    collector.emit(value)
  }

  fun release() {
    released = true
  }
}
