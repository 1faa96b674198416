package unnamed

/** What a scope's event bus holds: data with its hash and version, or a state with no data. */
open class ScopedEvent(@JvmField val hash: Int, @JvmField val version: Int, @JvmField val payload: Any?) {
  class Data(@JvmField val value: Any?, hash: Int, version: Int) : ScopedEvent(hash, version, value)

  object Final : ScopedEvent(0, -1, null)

  object Uninitialized : ScopedEvent(0, -1, null)

  object Pending : ScopedEvent(0, -1, null)
}

/** A scope whose work failed. */
class MpvCoroutineFailure(@JvmField val failure: Throwable, version: Int) : ScopedEvent(0, version, null)
