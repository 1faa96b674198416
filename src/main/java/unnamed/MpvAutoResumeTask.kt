/*
 * While holding the core's state mutex, it checks that the request is current and the core still
 * live. It then unpauses either the given player or the core through its pause property and keeps
 * the core's paused flag in step. Any exception is logged, not thrown.
 */
package unnamed

import android.util.Log
import com.beldevex.mpv.MpvPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

/** Resumes paused MPV playback unless the request is stale or playback is already running. */
class MpvAutoResumeTask(
  private val stamp: Long,
  private val targetCore: MpvPlayerCore,
  private val targetPlayer: MpvPlayer?,
  private val reason: String,
) {

  suspend fun invoke(scope: CoroutineScope) {
    try {
      targetCore.stateMutex.withLock {
        val shouldResume =
          synchronized(targetCore.stateLock) {
            // A stamp that differs from resumeStamp marks this request as stale. stateLock gives
            // one consistent read of all three fields.
            !targetCore.released && !targetCore.stopped && targetCore.resumeStamp == stamp
          }
        if (!shouldResume) {
          if (BuildConfig.debugLogging) {
            Log.d("MpvPlayerCore", "Skipping stale auto-resume after $reason")
          }
          return
        }

        val playerPaused =
          targetPlayer?.isPaused()
            ?: targetCore.paused

        if (playerPaused) {
          if (BuildConfig.debugLogging) {
            Log.d("MpvPlayerCore", "Auto-resuming playback after $reason")
          }
          if (targetPlayer != null) {
            targetPlayer.setPaused(false)
          } else {
            targetCore.setProperty("pause", "no")
          }
          // Updated in both branches so later reads of targetCore.paused match the unpaused
          // playback.
          targetCore.paused = false
        } else if (BuildConfig.debugLogging) {
          Log.d("MpvPlayerCore", "Skipping auto-resume after $reason because playback is already running")
        }
      }
    } catch (error: Exception) {
      Log.w("MpvPlayerCore", "Failed to resume after $reason", error)
    }
  }
}
