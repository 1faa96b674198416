/*
 * Sends a video rectangle to mpv for a given token and player. The work runs under the core mutex
 * and only when the token is still active, its rectangle is valid, the player is unchanged and no
 * video surface is set. On cancellation or failure, the token is cleared.
 */
package unnamed

import android.util.Log
import com.beldevex.mpv.MpvPlayer
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.withLock

internal class VideoRectApplier(
    private val core: MpvPlayerCore,
    private val token: VideoToken,
    private val player: MpvPlayer,
    private val rectSource: RectSource,
) {
    suspend fun apply(scope: CoroutineScope) {
        try {
            core.coreMutex.withLock {
                scope.ensureActive()
                // Any failed check leaves the lock quietly, so a stale request never overwrites a
                // newer one.
                if (core.activeToken.get() !== token || !core.isRectValid(token.rect)) return@withLock
                if (core.player !== player || core.videoSurface != null) return@withLock
                core.setProperty(
                    "vo-mediacodec-video-rect",
                    rectSource.args(),
                )
            }
        } catch (cancelled: CancellationException) {
            // compareAndSet clears the token only if it is still this one, so a newer token stays
            // active.
            core.activeToken.compareAndSet(token, null)
        } catch (error: Exception) {
            core.activeToken.compareAndSet(token, null)
            Log.w("MpvPlayerCore", "Failed to apply video rectangle to MPV", error)
        }
    }
}
