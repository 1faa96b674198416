package unnamed

/** The collector of a stream that has failed: any emit rethrows the failure. */
class ErrorCollector(@JvmField val error: Throwable) : FlowSink {
  override suspend fun emit(value: Any?) {
    throw error
  }
}
