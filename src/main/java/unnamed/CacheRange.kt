package unnamed

/** How many bytes mpv's demuxer may cache ahead (forward) and keep behind (back). */
data class CacheRange(@JvmField val forwardBytes: Long, @JvmField val backBytes: Long)
