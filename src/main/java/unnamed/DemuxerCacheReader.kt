/*
 * Reads demuxer and file properties from mpv and estimates the stream's byte rate. When a full
 * scan is requested, it also returns the configured forward and back cache limits.
 */
package unnamed

internal class DemuxerCacheReader(
    private val core: MpvPlayerCore,
    private val fullScan: Boolean,
) {
    suspend fun read(): CacheStats {
        val cacheState = core.getProperty("demuxer-cache-state")
        val cacheBytes =
            cacheState?.let { MpvPlayerCore.parse(it) }?.groupValues?.get(1)?.toLongOrNull() ?: 0L
        val cacheDuration = core.getProperty("demuxer-cache-duration")?.toDoubleOrNull() ?: 0.0
        val fileSize = core.getProperty("file-size")?.toLongOrNull() ?: 0L
        val duration = core.getProperty("duration")?.toDoubleOrNull() ?: 0.0
        // The higher of two estimates is used. For example, 30,000,000 cached bytes over 10 s
        // gives 3,000,000, while a 4,000,000,000-byte file over 7,200 s gives 555,555. The result
        // is 3,000,000; it is 0 when neither estimate is available.
        val byteRate = maxOf(
            if (cacheBytes > 0 && cacheDuration >= 1.0) (cacheBytes / cacheDuration).toLong() else 0L,
            if (fileSize > 0 && duration > 0) (fileSize / duration).toLong() else 0L,
        )
        if (!fullScan) return CacheStats(byteRate, null)
        val forward = core.getProperty("demuxer-max-bytes")?.toLongOrNull()
        val back = core.getProperty("demuxer-max-back-bytes")?.toLongOrNull()
        // The range is set only if both limits parse; otherwise it is null.
        val range = if (forward != null && back != null) CacheRange(forward, back) else null
        return CacheStats(byteRate, range)
    }
}
