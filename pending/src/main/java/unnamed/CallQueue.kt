package unnamed

import java.util.LinkedHashSet
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class CallQueue(
    handler: FailureReporter,
    flags: Int,
) {
    // Flag bits: 4 uses the default handler, 1 picks the short timeout, 2 sets retryEnabled.
    val handler: ResultCallback2 = if ((flags and 4) != 0) IndexedCallback(19) else handler
    val timeoutMillis: Long = if ((flags and 1) != 0) 6000L else 30000L
    val retryEnabled: Boolean = (flags and 2) != 0

    private val lock = Any()
    private val retainScope =
        CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val cleanupScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private val channel = Channel<CoroutineTask>(Channel.UNLIMITED)
    private val pending = LinkedHashSet<CoroutineTask>()

    private var failure: Exception? = null

    init {
        retainScope.launch(block = MpvCoroutine(this, null, 3))
    }

    fun fail(
        failure: Exception,
        from: CoroutineTask?,
    ): Boolean {
        val coroutines =
            synchronized(lock) {
                // Only the first failure is recorded. A from task that tryStart can't claim leaves
                // the queue running and returns false.
                if (this.failure != null || (from != null && !from.tryStart())) return false
                this.failure = failure
                // Closed under the same lock that sets failure, so submit can never enqueue after
                // failure is recorded.
                channel.close()

                val coroutines = mutableListOf<CoroutineTask>()
                for (coroutine in pending)
                    // from was already claimed above, so it is kept without a second tryStart.
                    // Other tasks are failed only if they can still be claimed.
                    if (coroutine === from || coroutine.tryStart()) coroutines.add(coroutine)
                pending.clear()
                coroutines
            }

        // The handler is told only about failures raised by a task, not external ones.
        if (from != null) handler.onFailure(failure)
        coroutines.forEach { it.fail(failure) }
        cleanupScope.cancel()
        return true
    }

    suspend fun submit(
        reason: String,
        block: suspend CoroutineTask.() -> Unit,
    ): Any? {
        val coroutine = CoroutineTask(reason, block)
        synchronized(lock) {
            failure?.also { throw it }
            pending.add(coroutine)
            // An UNLIMITED channel only refuses when closed, and it is closed only once failure is
            // set, which was checked under this lock.
            check(channel.trySend(coroutine).isSuccess)
        }
        try {
            return coroutine.result.await()
        } catch (e: CancellationException) {
            // The task is failed only if it was never started, so the worker skips it.
            if (coroutine.tryStart()) coroutine.fail(e)
            throw e
        }
    }
}
