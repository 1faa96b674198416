package unnamed

/** The decoder options mpv gets as vd-lavc-o: the core's own, then the secondary set. */
class MpvChannels(@JvmField val primary: String) {
  @JvmField var secondary: String? = null

  fun joinParams(): String = listOfNotNull(primary.takeIf { it.isNotEmpty() }, secondary).joinToString(",")
}
