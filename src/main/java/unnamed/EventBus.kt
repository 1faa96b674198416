package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.MutableStateFlow

/** Publishes the newest event of a scope, numbered from its id source. */
class EventBus {
  class IdSource {
    @JvmField val counter: Lazy<AtomicInteger> = lazy { AtomicInteger() }
  }

  class Events {
    @JvmField val state = MutableStateFlow<ScopedEvent>(ScopedEvent.Uninitialized)

    fun post(event: ScopedEvent) {
      state.value = event
    }
  }

  private val ids = IdSource()
  @JvmField val events = Events()

  fun idSource(): IdSource = ids

  /** The stream the bus feeds has ended: later readers see Final. */
  fun onStreamFinished() {
    events.post(ScopedEvent.Final)
  }
}
