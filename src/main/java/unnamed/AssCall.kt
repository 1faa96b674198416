package unnamed

import com.sellafen.libass.Ass
import java.util.concurrent.Callable

/** A call into libass: kind 0 makes a track, kind 1 sets up the fonts. */
class AssCall(private val ass: Ass, @JvmField val kind: Int) : Callable<Any?> {
  override fun call(): Any? =
      if (kind == 0) {
        ass.newTrack()
      } else {
        ass.setFonts()
      }
}
