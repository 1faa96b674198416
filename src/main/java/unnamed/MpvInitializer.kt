/*
 * Runs the startup sequence for an mpv-based player core. It queues placeholder setup on the main
 * executor, reads a display fps override, sizes a memory profile from the large heap class, then
 * builds the native player on the native executor. With the player in hand, it stores those
 * settings, chooses how the video surface gets attached, registers a display listener, opens GLES
 * and starts property observation. Release is checked before and after native setup, and every
 * exit reports through the callback: false on release or any thrown error, true only after
 * initialized is set.
 */
package unnamed

import android.app.ActivityManager
import android.content.Context
import android.hardware.display.DisplayManager
import android.util.Log
import com.beldevex.mpv.MpvPlayer

private const val TAG = "MpvPlayerCore"

suspend fun MpvInitializer(core: MpvPlayerCore, callback: ResultCallback) {
            try {
                if (!core.audioOnly) {
                    core.mainExecutor.submit("placeholder initialization") { core.initializePlaceholder(core.appContext) }
                }
                // Checked after the placeholder is queued, so a core released by then stops before
                // any native work.
                if (core.released) {
                    callback.onResult(false)
                    return
                }

                val dfrInitialValue = core.readDisplayFpsOverride()

                val activityManager = core.appContext.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                // A null ActivityManager gives 0 here; if fromHeapClass then returns null, the
                // memory fields and diagnostic below are skipped.
                val heapClassMb = activityManager?.largeMemoryClass ?: 0
                val memoryInfo = MemoryProfile.fromHeapClass(heapClassMb)
                core.nativeExecutor.submit("initialization") { core.initialize(core.appContext, dfrInitialValue, memoryInfo) }.let { player: MpvPlayer ->
                    if (memoryInfo != null) {
                        core.memoryInfo = memoryInfo
                        core.activeMemoryInfo = memoryInfo
                        core.recordDiagnostic(
                            "info",
                            "memory",
                            "${MpvPlayerCore.describeMemory(memoryInfo)} (heap class ${heapClassMb}MB)"
                        )
                    }

                    if (dfrInitialValue != null) {
                        core.displayFpsOverride = dfrInitialValue
                        if (BuildConfig.verboseLogging) Log.d(TAG, "Initial display-fps-override=$dfrInitialValue")
                    }

                    // A second release check, since native setup can take time; a release
                    // requested meanwhile (pendingRelease non-null) aborts before the surface and
                    // listener are wired.
                    if (core.released || core.pendingRelease.get() != null) {
                        callback.onResult(false)
                        return
                    }

                    // A surface already present is attached directly; otherwise a non-audio core
                    // waits for one, and an audio-only core leaves surfaceTask unchanged.
                    if (core.hasVideoSurface()) {
                        core.surfaceTask = {
                            core.attachSurface(player)
                        }
                    } else if (!core.audioOnly) {
                        core.surfaceTask = {
                            core.awaitSurface(player)
                        }
                    }

                    if (!core.audioOnly) {
                        // The null check keeps a repeated initialization from registering a second
                        // listener.
                        if (core.displayListener == null) {
                            val dListener = DisplayChangeListener(core)
                            core.displayListener = dListener
                            val displayManager = core.appContext.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
                            displayManager.registerDisplayListener(dListener, core.mainHandler)
                        }
                        core.runStep("initialize") { openGLES() }
                        core.refreshDisplayMode("initialize")
                    }

                    // With no surface yet, a non-audio core also launches MpvSurfaceTask with
                    // argument 1 as the render tier task.
                    if (!core.hasVideoSurface()) {
                        if (!core.audioOnly) {
                            core.launchTask("render tier") {
                                MpvSurfaceTask(core, player, 1).invoke(this)
                            }
                        }
                    }

                    core.mainExecutor.submit("internal property observation") {
                        core.observeInternalProperties(player)
                    }

                    // Set only after every step above has run or been queued, just before success
                    // is reported.
                    core.initialized = true
                    if (BuildConfig.verboseLogging) Log.d(TAG, "Initialized successfully")
                    callback.onResult(true)
                }
            } catch (e: Throwable) {
                Log.e(TAG, "Failed to initialize native: ${e.message}", e)
                callback.onResult(false)
            }
        }
