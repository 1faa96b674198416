package unnamed

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext

/** Work that runs in a context until the scope is closed. */
class ClosableScope(@JvmField val context: CoroutineContext, private val work: suspend () -> Any?) {
  @JvmField val closed = AtomicBoolean(false)

  suspend fun execute(): Any? = work()

  fun close() {
    closed.set(true)
  }
}

typealias ScopeHandle = ClosableScope

/** Runs the block in the context. */
suspend fun runScoped(context: CoroutineContext, block: suspend () -> Any?): Any? = withContext(context) { block() }

/** Holds the id a scope's run was given. */
class IdHolder {
  @JvmField var id: Int = 0
}

/** Runs a scope's work inside withContext; payload is what the run publishes. */
class ScopeBody(private val handle: ScopeHandle, private val payload: Any?) : suspend (kotlinx.coroutines.CoroutineScope) -> Any? {
  override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope): Any? = handle.execute()
}
