/*
 * Runs submitted suspend blocks through a shared queue with one sticky failure. submit wraps a
 * block in a CoroutineTask, records it in pending and sends it into an unlimited channel. A worker
 * launched in init on retainScope is handed this queue. The first call to fail stores the
 * exception, closes the channel, fails each pending task it can still claim and cancels
 * cleanupScope. After that, every submit rethrows the stored failure. armDeadline starts a timer
 * on cleanupScope that turns an overrunning task into a TimeoutException failure.
 */
package unnamed

import java.util.LinkedHashSet
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.TimeoutException

class CallQueue(
    handler: FailureReporter,
    flags: Int,
) {
    // Flag bits: 4 uses the default handler, 1 picks the short timeout, 2 sets retryEnabled.
    val handler: ResultCallback2 = if ((flags and 4) != 0) IndexedCallback(19) else handler
    val timeoutMillis: Long = if ((flags and 1) != 0) 6000L else 30000L
    val retryEnabled: Boolean = (flags and 2) != 0

    /**
     * Guards failure, pending and the channel send together, so no task can be added after fail
     * has drained pending.
     */
    internal val lock = Any()
    internal val retainScope =
        CoroutineScope(SupervisorJob() + Dispatchers.IO)
    internal val cleanupScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    internal val channel = Channel<CoroutineTask>(Channel.UNLIMITED)
    internal val pending = LinkedHashSet<CoroutineTask>()

    internal var failure: Exception? = null

    init {
        retainScope.launch { MpvCoroutine(this@CallQueue, null, 3)(this) }
    }

    fun fail(
        failure: Exception,
        from: CoroutineTask?,
    ): Boolean {
        val coroutines =
            synchronized(lock) {
                // Only the first failure counts. If from is given and its tryStart returns false,
                // nothing changes and false is returned.
                if (this.failure != null || (from != null && !from.tryStart())) return false
                this.failure = failure
                channel.close()

                val coroutines = mutableListOf<CoroutineTask>()
                for (coroutine in pending)
                    // from is matched by identity because its tryStart already succeeded above and
                    // would not succeed twice. Other tasks are failed only if they can still be
                    // claimed.
                    if (coroutine === from || coroutine.tryStart()) coroutines.add(coroutine)
                pending.clear()
                coroutines
            }

        // The handler reports only failures raised on behalf of a task, such as deadline timeouts.
        if (from != null) handler.format(failure)
        coroutines.forEach { it.fail(failure) }
        // Cancelling cleanupScope also stops every deadline timer still waiting.
        cleanupScope.cancel()
        return true
    }

    /** Fails the queue once a task runs past the timeout; the task cancels this when it ends. */
    fun armDeadline(task: CoroutineTask): Job =
        cleanupScope.launch {
            delay(timeoutMillis)
            fail(TimeoutException("${task.tag} timed out after $timeoutMillis ms"), task)
        }

    suspend fun <T> submit(
        reason: String,
        block: suspend CoroutineScope.() -> T,
    ): T {
        val coroutine = CoroutineTask(reason, block)
        synchronized(lock) {
            failure?.also { throw it }
            pending.add(coroutine)
            // The channel is unlimited and is closed only under this lock together with setting
            // failure, so this send cannot fail here.
            check(channel.trySend(coroutine).isSuccess)
        }
        try {
            @Suppress("UNCHECKED_CAST")
            return coroutine.result.await() as T
        } catch (e: CancellationException) {
            // A caller cancelled before its task was claimed fails the task with the cancellation.
            // A task that was already claimed is left alone.
            if (coroutine.tryStart()) coroutine.fail(e)
            throw e
        }
    }
}
