package unnamed

/** A video's size in pixels and the width of one pixel relative to its height. */
data class VideoSize(@JvmField val width: Int, @JvmField val height: Int, @JvmField val pixelRatio: Float)
