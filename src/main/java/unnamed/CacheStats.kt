package unnamed

/** The stream's byte rate, and the demuxer's configured limits when they were read. */
data class CacheStats(@JvmField val byteRate: Long, @JvmField val range: CacheRange?)
