/*
 * Runs one of four video setup actions chosen by kind. Kind 0 switches the GL surface to
 * PQ/BT.2020 output. Kind 1 reads the property named by value and returns it. Kind 2 decides and
 * applies the Dolby Vision policy. Any other kind sets the secondary decoder option and rewrites
 * vd-lavc-o. Every kind except 1 returns Unit.
 */
package unnamed

import android.util.Log

internal class MpvVideoSetup(
    private val core: MpvPlayerCore,
    private val value: String?,
    private val kind: Int,
) {
    suspend fun run(): Any? {
        when (kind) {
                // HDR (PQ / BT.2020) output on the GL surface
                0 -> try {
                    // The properties are set in sequence, so an MpvException stops the remaining
                    // ones. The exception is only logged and is not passed to the caller.
                    core.setProperty(
                        "android-surface-colorspace",
                        "bt2020-pq",
                    )
                    core.setProperty("egl-output-format", value)
                    core.setProperty("target-trc", "pq")
                    core.setProperty("target-prim", "bt.2020")
                } catch (e: MpvException) {
                    Log.w("MpvPlayerCore", "HDR GL surface not applied: ${e.message}")
                }

                // Property read; its value is the result
                1 -> return core.getProperty(value)

                2 -> {
                    val profile = core.dvProfile
                    val videoSize = core.videoSize()
                    // Looks for a decoder that handles profile 5; only whether one exists feeds
                    // the decision.
                    val p5Decoder = DolbyVisionSupport.findDecoder(MpvPlayerCore.availableDecoders, 5)
                    val policy = DolbyVisionSupport.decide(
                        profile = profile,
                        width = videoSize.width,
                        height = videoSize.height,
                        hasP5Decoder = p5Decoder != null,
                    )
                    // The log line starts with value and records the inputs and the chosen
                    // dolby_vision and dv_p7_mode.
                    Log.i(
                        "MpvPlayerCore",
                        "$value (displayDV=${core.displayDolbyVision} " +
                            "dvOutput=${if (core.dvOutputEnabled) "yes" else "no"} " +
                            "profile=$profile p5Decoder=${p5Decoder ?: "none"}) " +
                            "-> dolby_vision=${if (policy.dolbyVision) 1 else 0} dv_p7_mode=${policy.dvP7Mode}",
                    )
                    core.applyDolbyVision(policy)
                }

                else -> {
                    val channels = core.channels
                    // A blank or null value clears the secondary entry instead of storing an empty
                    // string.
                    channels.secondary = value?.trim()?.takeIf { it.isNotEmpty() }
                    // The whole option string is rebuilt from the channels, so the earlier entries
                    // are kept.
                    core.setProperty("vd-lavc-o", channels.joinParams())
                }
            }
        return Unit
    }
}
