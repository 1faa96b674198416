package unnamed

/** Runs after a stream ends; cause is the failure, or null when it finished. */
interface CompletionAction {
  suspend fun run(collector: FlowSink, cause: Throwable?)
}

/**
 * Runs the action for a failed stream. If the action itself throws, the stream's failure is
 * kept as a suppressed exception of the new one.
 */
suspend fun runCompletionAction(collector: FlowSink, action: CompletionAction, cause: Throwable?) {
  try {
    action.run(collector, cause)
  } catch (e: Throwable) {
    if (cause != null && cause !== e) {
      e.addSuppressed(cause)
    }
    throw e
  }
}
