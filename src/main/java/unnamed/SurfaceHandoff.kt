/*
 * Runs one surface handoff for an MPV player. Under core.surfaceMutex it picks the resolved video
 * surface, or the core's placeholder when forced or when none resolves. It attaches that surface
 * only if it or the native window differs from what is attached, then records the new state on the
 * core and releases doneLatch. Epoch checks between stages stop the remaining steps once the epoch
 * is no longer current. Moving onto the placeholder pauses playback, while a real surface enables
 * video output and resumes. Any exception is stored in errorRef, and doneLatch is also counted
 * down in finally.
 */
package unnamed

import android.util.Log
import com.beldevex.mpv.MpvPlayer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock
import unnamed.BuildConfig.DEBUG as debug

/**
 * Attaches the real (or placeholder) Surface to MPV under the core's surface
 * lock, then resumes playback while this handoff's epoch is still current.
 */
internal class SurfaceHandoff(
    private val core: MpvPlayerCore,
    private val errorRef: AtomicReference<Exception?>,
    private val doneLatch: CountDownLatch,
    private val epochValue: Long,
    private val forceSurface: Boolean,
    private val player: MpvPlayer,
    private val tag: String,
) {
    /** True when the attached Surface is the core's placeholder surface. */
    private var placeholder = false

    suspend fun run(scope: CoroutineScope) {
        try {
        core.surfaceMutex.withLock {
            // A stale handoff returns before touching any surface. The finally block still counts
            // down doneLatch.
            if (!core.isCurrentEpoch(epochValue)) {
                return
            }

            // forceSurface skips resolving, so the placeholder is always used in that case.
            val protectedSurface = if (forceSurface) null else core.resolveVideoSurface()
            val surface = protectedSurface
                ?: core.placeholderSurface

            // check throws IllegalStateException when no valid surface exists. The catch below
            // stores it in errorRef.
            check(surface != null && surface.isValid) {
                "No valid MPV surface for $tag"
            }
            // Identity comparison is used, so only the core's own placeholder instance counts as a
            // placeholder.
            placeholder = surface === core.placeholderSurface
            // Switching onto the placeholder pauses playback once.
            val requestWindow =
                placeholder && !core.placeholderAttached
            // The native window is only kept for a real surface.
            val liveNativeWindow =
                if (placeholder) {
                    null
                } else {
                    core.nativeWindowSurface
                        ?.takeIf {
                            // A native window is passed only while native video is active, no
                            // session is active, and the window is still valid. Otherwise it is
                            // null.
                            core.isNativeVideoActive() &&
                                core.activeSession == null &&
                                it.isValid
                        }
                }

            // When both the surface and the native window are the same objects already attached,
            // the attach is skipped.
            if (core.attachedSurface !== surface ||
                core.attachedNativeWindow !== liveNativeWindow
            ) {
                when {
                    core.activeSession == null -> {
                        core.attachSurface(
                            player,
                            surface,
                            liveNativeWindow,
                            null,
                        )
                    }

                    else -> core.runWithSession(player) {
                        core.attachSurface(
                            player,
                            surface,
                            liveNativeWindow,
                            null,
                        )
                    }
                }
            }
            core.attachedSurface = surface
            core.attachedNativeWindow = liveNativeWindow
            core.surfaceReady = true
            core.placeholderAttached = placeholder
            core.pendingHandoff = null
            // The waiter can continue once the surface state is recorded, before the pause and
            // resume steps below.
            doneLatch.countDown()

            if (requestWindow) {
                core.pauseMutex.withLock {
                    // isPaused can return null, and then the core's cached paused flag decides.
                    val paused = player.isPaused()
                        ?: core.paused
                    if (!paused) {
                        player.setPaused(true)
                        core.paused = true
                        core.pausedForSurfaceLoss = true
                    }
                }
            }

            if (!core.released) {
                core.postToMain {
                }
            }

            // The epoch is checked again because it may have changed while pausing and posting.
            if (!core.isCurrentEpoch(epochValue)) {
                return
            }

            core.renderingToPlaceholder = placeholder

            if (placeholder) {
                logComplete()
                return
            }

            // Video output is enabled before resuming, so playback restarts onto the attached real
            // surface.
            core.setVideoOutputEnabled(player, true)

            if (!core.isCurrentEpoch(epochValue)) {
                return
            }

            core.resumeAfterHandoff(player, tag)
            core.pausedForSurfaceLoss = false

            logComplete()
        }
        } catch (error: Exception) {
            errorRef.set(error)
            core.postToMain {
            }
        } finally {
            // Runs on success, early return and exception alike, so a thread waiting on doneLatch
            // is released in every case.
            doneLatch.countDown()
        }
    }

    private fun logComplete() {
        if (debug) {
            Log.d(
                "MpvPlayerCore",
                "Surface handoff complete ($tag" +
                    ", epoch=$epochValue" +
                    ", placeholder=$placeholder)",
            )
        }
    }
}
