/*
 * Builds a one-shot coroutine body that binds an Android Surface to an MpvPlayer, with a
 * native-window surface as an optional second target. Under surfaceMutex it attaches only when the
 * bound surfaces or sizes differ, and records what is bound. It then notifies the main thread,
 * updates the surface size and marks output ready. The epoch and surface usability are checked
 * again after the attach and after sizing. Cancellation is only logged, and other exceptions are
 * reported on the main thread.
 */
package unnamed

import android.util.Log
import android.view.Surface

import com.beldevex.mpv.MpvPlayer

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock
import unnamed.BuildConfig.DEBUG

// Attaches the surface to MPV under the refresh lock. The work is skipped when the
// epoch has gone stale or the surface is no longer valid.
internal fun MpvPlayerCore.refreshVideoOutputOnce(
    surface: Surface,
    player: MpvPlayer,
    tag: String,
    epoch: Long,
): suspend CoroutineScope.() -> Unit = {
    try {
        surfaceMutex.withLock {
            // When isCurrentEpoch rejects this epoch, returning from withLock leaves every bound
            // field untouched.
            if (!isCurrentEpoch(epoch)) {
                if (DEBUG) Log.d("MpvPlayerCore", "Skipping stale MPV video output refresh ($tag, epoch=$epoch)")
                return@withLock
            }
            if (!surface.isValid) {
                // skipInvalid is reset only after a refresh gets past both later checks.
                skipInvalid = true
                if (DEBUG) Log.d("MpvPlayerCore", "Skipping MPV video output refresh with invalid surface ($tag, epoch=$epoch)")
                return@withLock
            }
            val candidate = nativeWindowSurface
            // The native window is a second target only while native video is active, no session
            // is active and the window is valid; otherwise null is passed and recorded.
            val secondary =
                if (candidate != null && isNativeVideoActive() && activeSession == null && candidate.isValid) candidate else null
            // A new attach is needed unless the same surfaces at the same size are already bound.
            val needsAttach = !(surfaceReady &&
                attachedSurface === surface &&
                secondary === attachedNativeWindow &&
                attachedWidth == surfaceWidth &&
                attachedHeight == surfaceHeight)
            // Captured before the attach clears placeholderAttached, so the later steps see
            // the state from before this refresh.
            val wasPlaceholder = placeholderAttached
            val wasPausedForSurfaceLoss = pausedForSurfaceLoss
            if (needsAttach) {
                // With an active session the attach runs through runWithSession; without one it is
                // called directly.
                if (activeSession == null) {
                    attachSurface(player, surface, secondary, null)
                } else {
                    runWithSession(player) { attachSurface(player, surface, secondary, null) }
                }
                attachedNativeWindow = secondary
                attachedSurface = surface
                surfaceReady = true
                placeholderAttached = false
                if (DEBUG) Log.d("MpvPlayerCore", "refreshVideoOutput($tag): attached surface")
            } else if (DEBUG) {
                Log.d("MpvPlayerCore", "refreshVideoOutput($tag): surface already attached, refreshing surface state")
            }
            // The main thread is notified whether or not an attach happened, but not once released
            // is set.
            if (!released) {
                postToMain { onVideoOutputChanged() }
            }
            // The attach above may take time, so the epoch and surface are checked again before
            // sizing.
            if (!isCurrentEpoch(epoch) || !isSurfaceUsable()) {
                if (DEBUG) Log.d("MpvPlayerCore", "Skipping stale MPV video output refresh after attach ($tag, epoch=$epoch)")
                return@withLock
            }
            updateSurfaceSize(player, true)
            if (!isCurrentEpoch(epoch) || !isSurfaceUsable()) {
                if (DEBUG) Log.d("MpvPlayerCore", "Skipping stale MPV video output refresh after surface size ($tag, epoch=$epoch)")
                return@withLock
            }
            // markVideoOutputReady is told whether this refresh did a new attach.
            markVideoOutputReady(needsAttach)
            skipInvalid = false
            resumeAfterHandoff(player, tag)
            // Only a surface-loss pause that was set before this refresh began is cleared here.
            if (wasPausedForSurfaceLoss) {
                pausedForSurfaceLoss = false
                if (DEBUG) Log.d("MpvPlayerCore", "Cleared surface-loss pause after $tag")
            }
            if (wasPlaceholder && DEBUG) {
                Log.d("MpvPlayerCore", "Restored MPV real surface after placeholder ($tag)")
            }
            if (DEBUG) Log.d("MpvPlayerCore", "Video output ready after $tag")
        }
    } catch (e: CancellationException) {
        // Cancellation while waiting for or holding the mutex is only logged; withLock has already
        // released the lock.
        if (DEBUG) Log.d("MpvPlayerCore", "Canceled pending MPV video output refresh ($tag, epoch=$epoch)")
    } catch (e: Exception) {
        // Any other failure is passed with the tag to reportVideoOutputError on the main thread.
        postToMain { reportVideoOutputError(e, tag) }
    }
}
