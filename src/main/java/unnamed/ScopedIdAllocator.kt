/*
 * Takes the next id from the bus's shared counter and fails if the handle is closed. Otherwise it
 * runs ScopeBody in the handle's context, then posts a Data event with the id if notify is set.
 */
package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.withContext

internal class ScopedIdAllocator(
  private val idHolder: IdHolder,
  private val bus: EventBus,
  private val payload: Any?,
  private val notify: Boolean,
) {
  suspend fun run(handle: ScopeHandle) {
    idHolder.id = (bus.idSource().counter.value as AtomicInteger).incrementAndGet()
    if (handle.closed.get()) {
      error("This scope has already been closed.")
    }
    withContext(handle.context, ScopeBody(handle, payload))
    if (notify) {
      bus.events.post(ScopedEvent.Data(payload, payload.hashCode(), idHolder.id))
    }
  }
}
