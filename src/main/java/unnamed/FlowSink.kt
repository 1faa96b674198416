package unnamed

/** Takes the values a [FlowSource] emits. */
interface FlowSink {
  suspend fun emit(value: Any?)
}
