package unnamed

object AssHeaders {
  /** The format's initialization data, joined by newlines: the script header libass reads first. */
  @JvmStatic
  fun fromFormat(format: TrackFormat): ByteArray {
    val header = java.io.ByteArrayOutputStream()
    for ((i, part) in format.initializationData.withIndex()) {
      if (i > 0) header.write('\n'.code)
      header.write(part)
    }
    return header.toByteArray()
  }
}
