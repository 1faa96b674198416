package unnamed

/** Makes the parser for a subtitle format. */
interface CueParserFactory {
  fun supportsFormat(format: TrackFormat): Boolean

  fun getCueReplacementBehavior(format: TrackFormat): Int

  fun create(format: TrackFormat): CueParser
}
