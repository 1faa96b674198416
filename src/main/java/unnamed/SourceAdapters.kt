package unnamed

object SourceAdapters {
  /** A source that is a stream already stays one; any other value becomes a stream of itself. */
  @JvmStatic
  fun adapt(source: Any?): FlowSource {
    if (source is FlowSource) {
      return source
    }
    return object : FlowSource {
      override suspend fun collect(collector: FlowSink) {
        collector.emit(source)
      }
    }
  }
}
