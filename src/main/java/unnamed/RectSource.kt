package unnamed

import android.graphics.Rect

/** The video rectangle as mpv's vo-mediacodec-video-rect value: "left,top,right,bottom". */
class RectSource(private val rect: Rect) {
  fun args(): String = "${rect.left},${rect.top},${rect.right},${rect.bottom}"
}
