package unnamed

import android.graphics.Typeface

/** Hands a loaded typeface to its callback. */
class TypefaceDelivery(@JvmField val kind: Int, private val callback: FontLoadCallback, private val typeface: Typeface?) :
    Runnable {
  override fun run() {
    callback.onTypefaceRetrieved(typeface)
  }
}
