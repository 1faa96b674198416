package unnamed

import android.graphics.Rect

/** One request to place the video: the rectangle it asked for. */
class VideoToken(@JvmField val rect: Rect)
