/*
 * Runs a suspend body as a task whose outcome lands once in result. run registers the task with a
 * TaskLauncher, keeps the returned Job as completion, runs the body under job, then cancels
 * completion and completes job. fail completes result with the error and cancels both jobs.
 */
package unnamed

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class CoroutineTask(
    val tag: String,
    val body: suspend CoroutineScope.() -> Any?,
) {
    var completion: Job? = null
    val result = CompletableDeferred<Any?>()
    val job = Job()
    val started = AtomicBoolean(false)

    // Only the first outcome (value, failure or external cancellation) is published to [result].
    fun tryStart(): Boolean = started.compareAndSet(false, true)

    suspend fun run(launcher: TaskLauncher) {
        completion = launcher.launch(this) as Job
        try {
            // Running under job makes job the body's parent, so cancelling it from fail interrupts
            // the body with a cancellation exception, which the catch below handles.
            val value = withContext(job) { body() }
            if (tryStart()) {
                result.complete(value)
            }
        } catch (t: Throwable) {
            if (tryStart()) {
                result.completeExceptionally(t)
            }
        } finally {
            // This runs on every exit path, so completion is cancelled and job finished even when
            // the body throws.
            completion?.cancel(null)
            job.complete()
        }
    }

    fun fail(exception: Exception) {
        result.completeExceptionally(exception)
        job.cancel(null)
        completion?.cancel(null)
    }
}
