package unnamed

import com.sellafen.libass.AssTrack

/** Feeds the SSA samples of a track to its libass track. */
class AssTrackParser : CueParser {
  @JvmField var track: AssTrack? = null

  override fun parse(data: ByteArray, offset: Int, length: Int) {
    track!!.feed(data, offset, length)
  }
}
