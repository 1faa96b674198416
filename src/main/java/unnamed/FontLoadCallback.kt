/*
 * Receives a font request's outcome: the typeface, or a failure reason.
 */
package unnamed

import android.graphics.Typeface

interface FontLoadCallback {
  fun onTypefaceRetrieved(typeface: Typeface?)

  fun onTypefaceRequestFailed(reason: Int)
}
