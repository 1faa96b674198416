package unnamed

import kotlinx.coroutines.flow.FlowCollector

// Lets the bus finish its stream once the flow it is attached to ends.
internal fun EventBus.onStreamEnd(): suspend FlowCollector<Any?>.(Throwable) -> Unit = {
    onStreamFinished()
}

// Runs the scope's work unless the scope has already been closed.
internal val runInOpenScope: suspend (ClosableScope, Boolean) -> Any? = { scope, _ ->
    check(!scope.closed.get()) { "This scope has already been closed." }
    runScoped(scope.context) { scope.execute() }
}
