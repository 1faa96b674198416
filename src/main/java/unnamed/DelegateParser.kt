package unnamed

/**
 * Kind 22 is the parser factory for the formats the ASS path does not take over. It claims SSA,
 * which the ASS path parses itself, and has no parser for anything else. Kind 12 is the parser of
 * a track whose samples reach libass by another way, so it has nothing to do.
 */
class DelegateParser(@JvmField val kind: Int) : CueParserFactory, CueParser {
  override fun supportsFormat(format: TrackFormat): Boolean = format.sampleMimeType == "text/x-ssa"

  /** Cues of a sample replace the ones before them. */
  override fun getCueReplacementBehavior(format: TrackFormat): Int = 1

  override fun create(format: TrackFormat): CueParser =
      throw IllegalArgumentException("No subtitle parser for ${format.sampleMimeType}")

  override fun parse(data: ByteArray, offset: Int, length: Int) {
    if (kind != 12) {
      throw UnsupportedOperationException("Kind $kind parses nothing")
    }
  }
}
