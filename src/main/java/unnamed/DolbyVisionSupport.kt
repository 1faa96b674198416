package unnamed

/** Which Dolby Vision handling mpv gets: dolby_vision on or off, and the profile 7 mode. */
data class DolbyVisionPolicy(val dolbyVision: Boolean, val dvP7Mode: String)

object DolbyVisionSupport {
  /** The first decoder that advertises the Dolby Vision profile (a profile number, 5 for dvhe.stn). */
  @JvmStatic
  fun findDecoder(decoders: List<DoviOffloadDecoderSupport>, profile: Int): String? =
      decoders.firstOrNull { d -> d.profileLevels.any { it.profile == 1 shl profile } }?.name

  /**
   * Profile 5 needs a profile 5 decoder, or it is played as its base layer with dolby_vision
   * off. Profile 7 keeps only its base layer ("fel-to-bl") above 1080p and its enhancement mapped
   * ("mel") otherwise; other profiles play their HDR10 base with dolby_vision on.
   */
  @JvmStatic
  fun decide(profile: Int?, width: Int, height: Int, hasP5Decoder: Boolean): DolbyVisionPolicy =
      when (profile) {
        null -> DolbyVisionPolicy(false, "none")
        5 -> DolbyVisionPolicy(hasP5Decoder, "none")
        7 -> DolbyVisionPolicy(true, if (width > 1920 || height > 1080) "fel-to-bl" else "mel")
        else -> DolbyVisionPolicy(true, "none")
      }
}
