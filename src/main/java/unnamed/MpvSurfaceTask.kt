/*
 * Runs one MPV surface job chosen by mode. Mode 0 updates the surface size with false, mode 1 sets
 * up the render tier, and any other mode updates the surface size with true. Errors are logged
 * with a mode-specific message instead of propagating.
 */
package unnamed

import android.util.Log
import com.beldevex.mpv.MpvPlayer
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

class MpvSurfaceTask(
    private val core: MpvPlayerCore,
    private val player: MpvPlayer,
    private val mode: Int,
) {

    suspend fun invoke(scope: CoroutineScope) {
        when (mode) {
            0 -> {
                try {
                    core.updateSurfaceSize(player, false)
                } catch (error: Exception) {
                    Log.w("MpvPlayerCore", "Failed to apply surface size to MPV", error)
                }
            }

            1 -> {
                try {
                    core.setupRenderTier(player, true)
                } catch (e: CancellationException) {
                    if (BuildConfig.debugLogging) {
                        Log.d("MpvPlayerCore", "Canceled render tier setup")
                    }
                } catch (error: Exception) {
                    Log.w("MpvPlayerCore", "Render tier setup failed", error)
                }
            }

            else -> {
                try {
                    core.updateSurfaceSize(player, true)
                } catch (error: Exception) {
                    Log.w("MpvPlayerCore", "Failed to update Android MPV surface frame", error)
                }
            }
        }
    }
}
