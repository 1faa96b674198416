/*
 * Runs one of several player jobs chosen by caseId: a property query, state refreshes, a timed
 * refresh, a shutdown, a one-shot probe of the presented display rate, and a loop that grows a
 * trimmed demuxer budget back toward its ceiling. The rate probe and the budget loop both check
 * player.released after suspending, before they write anything back to the player. The budget loop
 * grows the budget only when memory headroom covers four times the added bytes, and hands the
 * actual apply to a separately launched task.
 */
package unnamed

import android.app.ActivityManager
import android.content.Context
import android.os.SystemClock
import android.util.Log
import java.util.concurrent.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/** Background coroutines run on behalf of MpvPlayerCore. */
class PlayerBackgroundTask(
    private val caseId: Int,
    private val player: MpvPlayerCore
) {

    suspend fun run(): Any? {
        return when (caseId) {
            0 -> player.queryProperty("hdr-compute-peak")
            1 -> player.refreshState()
            2 -> player.refreshState()
            // A fresh case-2 task runs under a six-second limit, and the timeout exception
            // propagates to the caller.
            3 -> withTimeout(6_000L) { PlayerBackgroundTask(2, player).run() }
            4 -> {
                // NonCancellable lets shutdown finish even when the calling coroutine has already
                // been cancelled.
                withContext(NonCancellable) { player.shutdown() }
                Unit
            }
            5 -> {
                // Let the pipeline settle, then read the rate the display presents.
                delay(600L)
                if (player.released || player.skipRateProbe) return Unit
                // A result that is not a Number fails the cast, and that failure is caught and
                // logged below like any other read error.
                val presented = try {
                    (player.callQueue.submit("presented rate") {
                        player.readPresentedRate()
                    } as Number).toFloat()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.w("MpvPlayerCore", "Presented rate unreadable", e)
                    return Unit
                }
                if (!player.released) {
                    player.presentedRate.update(presented)
                }
                Unit
            }
            else -> {
                // Every 30s, try to restore a trimmed demuxer budget once memory allows it.
                delay(30_000L)
                while (player.budgetWatchActive && !player.released) {
                    val now = SystemClock.elapsedRealtime()
                    // Nothing changes until at least 60 s have passed since the last budget
                    // change; otherwise the loop just waits another round.
                    if (now - player.lastBudgetChangeAt >= 60_000L) {
                        // A missing budget or ceiling ends the loop for good.
                        val caps = player.demuxerBudget ?: break
                        val ceiling = player.demuxerBudgetCeiling ?: break
                        // Grow the forward half one step at a time, then the back half
                        // straight to the ceiling.
                        val recovered = if (caps.forwardBytes < ceiling.forwardBytes) {
                            // Example: with step forward sizes 32, 64 and 128 MiB in that order, a
                            // 32 MiB cap and a 100 MiB ceiling, the next step is 64; a later round
                            // takes 128, capped to 100. With no larger step, the cap goes straight
                            // to the ceiling.
                            val forwardBytes = MemoryInfo.steps.firstOrNull { it.forwardBytes > caps.forwardBytes }
                                ?.let { ceiling.forwardBytes.coerceAtMost(it.forwardBytes) } ?: ceiling.forwardBytes
                            caps.copy(forwardBytes = forwardBytes)
                        } else if (caps.backBytes < ceiling.backBytes) {
                            caps.copy(backBytes = ceiling.backBytes)
                        } else null
                        // Null means both halves have reached the ceiling, so the loop ends.
                        if (recovered == null) break
                        val memoryInfo = (player.context.getSystemService(Context.ACTIVITY_SERVICE)
                            as? ActivityManager)
                            ?.let { am -> ActivityManager.MemoryInfo().also(am::getMemoryInfo) }
                        // Without an ActivityManager this round is skipped, and the loop keeps
                        // polling.
                        if (memoryInfo != null) {
                            val availableMiB = memoryInfo.availMem / 1_048_576L
                            val thresholdMiB = memoryInfo.threshold / 1_048_576L
                            // A missing threshold falls back to a 256 MiB reserve.
                            val memHeadroom = memoryInfo.availMem -
                                (memoryInfo.threshold.takeUnless { it <= 0L } ?: 268_435_456L)
                            val growth = recovered.forwardBytes + recovered.backBytes -
                                (caps.forwardBytes + caps.backBytes)
                            // Example: 900 MiB free with a 200 MiB threshold leaves 700 MiB of
                            // headroom, so a 64 MiB growth, which needs 256 MiB, passes.
                            val healthy = !memoryInfo.lowMemory &&
                                memHeadroom >= growth * 4L
                            if (healthy) {
                                player.demuxerBudget = recovered
                                val message = "memory recovered " +
                                    "(${availableMiB}MB free, threshold ${thresholdMiB}MB): " +
                                    MpvPlayerCore.describeBudget(recovered)
                                Log.i("MpvPlayerCore", message)
                                player.reportEvent("info", "memory", message)
                                // The apply runs in its own task, so this loop goes on to its next
                                // delay without waiting for it.
                                player.launchTask("demuxer budget") {
                                    player.applyDemuxerBudget(recovered)
                                }
                            }
                        }
                    }
                    delay(30_000L)
                }
                Unit
            }
        }
    }
}
