package unnamed

/** Runs before a stream is collected, and may emit first. */
interface StartAction {
  suspend fun run(collector: FlowSink)
}
