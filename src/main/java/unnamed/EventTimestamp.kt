package unnamed

/** When an event happened, on the elapsed-realtime clock. */
class EventTimestamp(@JvmField val realtimeMs: Long)
