package unnamed

/** A cold stream of values, collected into a [FlowSink]. */
interface FlowSource {
  suspend fun collect(collector: FlowSink)
}
