package unnamed

/** Parses the samples of one subtitle track. */
interface CueParser {
  fun parse(data: ByteArray, offset: Int, length: Int)
}
