package unnamed

/** An in-band event message: scheme, value, duration, id and payload. */
class EventMessageData(
    @JvmField val schemeIdUri: String,
    @JvmField val value: String,
    @JvmField val durationMs: Long,
    @JvmField val id: Long,
    @JvmField val messageData: ByteArray
)
