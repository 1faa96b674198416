package unnamed

import android.util.Log
import com.beldevex.mpv.MpvPlayer
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlin.coroutines.Continuation

/**
 * Runs the coroutine block selected by [kind]. [first], [second] and [third] are the values
 * the block captured; for blocks that run with a receiver, [first] is that receiver.
 */
internal suspend fun runHookJob(kind: Int, first: Any?, second: Any?, third: Any?): Any? {
    return when (kind) {
        3 -> {
            val queue = third as CallQueue
            try {
                val iterator = queue.channel.iterator()
                while (iterator.hasNext()) {
                    val operation = iterator.next()
                    var shouldArm: Boolean
                    // The check runs under the lock, but the operation itself runs outside it. An operation is
                    // skipped once the queue has a failure or its result is already completed.
                    synchronized(queue.lock) {
                        shouldArm = queue.failure == null && !operation.result.isCompleted
                    }
                    if (shouldArm) {
                        operation.run(queue::armDeadline)
                    }
                    // Operations leave pending whether they ran or were skipped.
                    synchronized(queue.lock) {
                        queue.pending.remove(operation)
                    }
                }
            } finally {
                // Both scopes are cancelled even when the loop throws or is cancelled.
                queue.retainScope.cancel()
                queue.cleanupScope.cancel()
            }
            Unit
        }
        5 -> {
            val core = second as MpvPlayerCore
            val player = third as MpvPlayer
            val state = MpvPlayerCore.loadPlayerState(core, player)
            MpvPlayerCore.applyPlayerState(core, player, state)
            MpvPlayerCore.applyPlayerOptions(core, player, state)
            MpvPlayerCore.publishPlayerState(core, state)
            // An explicit framedrop setting is never replaced. Otherwise decoder dropping is used
            // only while video is active and not disabled.
            if (!core.framedropPinned) {
                core.setProperty("framedrop", if (core.isVideoActive() && !core.decoderDropDisabled) "decoder+vo" else "vo")
            }
            state
        }
        7 -> {
            try {
                val core = third as MpvPlayerCore
                val mutex = core.focusMutex
                mutex.lock()
                try {
                    if (core.isPlaybackActive && !core.paused) {
                        core.setProperty("pause", "yes")
                        core.pausedByFocusLoss = true
                    }
                } finally {
                    // The mutex is released even if setting the property throws.
                    mutex.unlock()
                }
            } catch (e: CancellationException) {
                if (BuildConfig.debugLogging) {
                    Log.d("MpvPlayerCore", "Canceled audio-focus pause")
                }
            } catch (e: Exception) {
                Log.w("MpvPlayerCore", "Failed to pause on focus loss", e)
            }
            Unit
        }
        else -> throw IllegalArgumentException("No coroutine block of kind $kind")
    }
}

/** A block of [runHookJob] as a suspend lambda: [second] and [third] are what it captured. */
class MpvCoroutine(
    private val second: Any?,
    private val third: Any?,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Any? {
    constructor(third: Any?, completion: Continuation<*>?, kind: Int) : this(null, third, completion, kind)

    override suspend fun invoke(scope: CoroutineScope): Any? = runHookJob(kind, scope, second, third)
}
