package unnamed

/** Ends a collection early; owner is the collector that ended it. */
class AbortFlowException(@JvmField val owner: Any) : kotlinx.coroutines.CancellationException("Flow was aborted, no more elements needed")
