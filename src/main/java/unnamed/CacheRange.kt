package unnamed

/** How many bytes mpv's demuxer may cache ahead (forward) and keep behind (back). */
data class CacheRange(@JvmField val forwardBytes: Long, @JvmField val backBytes: Long) {
  companion object {
    /**
     * The budget a memory trim level allows: some seconds of the stream ahead (fewer the higher the
     * level) and a quarter of that behind, never under 8 MB ahead (4 MB for audio, mode 1). Without a
     * byte rate, a fixed step by level. Null below TRIM_MEMORY_RUNNING_MODERATE.
     */
    @JvmStatic
    fun computeRange(mode: Int, byteRate: Long, trimLevel: Int): CacheRange? {
      val step = when {
        trimLevel >= 15 -> 0
        trimLevel >= 10 -> 1
        trimLevel >= 5 -> 2
        else -> return null
      }
      if (byteRate <= 0) return MemoryInfo.steps[step]
      val seconds = longArrayOf(15, 30, 60)[step]
      val forward = (byteRate * seconds).coerceAtLeast(if (mode == 1) 4_194_304L else 8_388_608L)
      return CacheRange(forward, forward / 4)
    }
  }
}
