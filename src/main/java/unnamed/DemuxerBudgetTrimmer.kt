/*
 * Shrinks the demuxer cache budget to a trim level. It reads cache statistics through the core,
 * computes a budget for the measured byte rate, and lowers each direction of the current budget to
 * that budget. It stores the result on the core with a timestamp and reports it. It then applies
 * the new budget in a task and makes sure the background budget loop is running.
 */
package unnamed

import android.os.SystemClock
import java.util.Locale
import kotlinx.coroutines.launch

internal class DemuxerBudgetTrimmer(
    private val core: MpvPlayerCore,
    private val force: Boolean,
    private val mode: Int,
    private val trimLevel: Int,
) {
    suspend fun trim() {
        val stats = core.readCacheStats(force)
        // A null budget or a missing current budget ends the trim with nothing changed.
        val budget = CacheRange.computeRange(mode, stats.byteRate, trimLevel) ?: return
        val current = core.demuxerBudget ?: return
        // Each direction takes the smaller value, so a trim only lowers a limit. For example,
        // forward 200 MB against a budget of 100 MB becomes 100 MB.
        val target = CacheRange(
            kotlin.math.min(current.forwardBytes, budget.forwardBytes),
            kotlin.math.min(current.backBytes, budget.backBytes),
        )
        if (target == current) return
        // The ceiling is replaced with the limits read back from mpv only while it still equals
        // the untouched current budget.
        if (stats.range != null && core.demuxerBudgetCeiling == current) {
            core.demuxerBudgetCeiling = stats.range
        }
        core.demuxerBudget = target
        core.lastBudgetChangeAt = SystemClock.elapsedRealtime()
        // This value is shown only when byteRate is positive. For example, 100,000,000 bytes at
        // 5,000,000 B/s gives "20.0s at 5.0 MB/s".
        val readaheadSec = target.forwardBytes.toDouble() / stats.byteRate
        val rateSuffix = if (stats.byteRate <= 0) " (stream byte rate unknown)"
        else " (%.1fs at %.1f MB/s)".format(Locale.ROOT, readaheadSec, stats.byteRate.toDouble() / 1_000_000)
        core.reportEvent("info", "memory", "trim level $trimLevel: ${MpvPlayerCore.describeBudget(target)}$rateSuffix")
        core.launchTask("demuxer budget") { core.applyDemuxerBudget(target) }
        // A new loop starts only when there is no job or the previous one is no longer active.
        if (core.budgetJob?.isActive != true) {
            core.budgetJob = core.scope.launch { core.backgroundDemuxerBudgetLoop() }
        }
    }
}
