package unnamed

import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.view.Surface
import org.json.JSONObject

/** The player plugin's mpv calls, each run as a task of the mpv core. */
object MpvCalls {
  @JvmStatic
  fun handle(plugin: PlayerRef, core: MpvPlayerCore, call: ChannelCall, result: ResultCallback) {
    val name = call.argument("name") as String?
    val value = call.argument("value") as String?
    when (call.method) {
      // A config property for the file of that generation (any file without one); a rejection is logged.
      "setProperty" ->
        core.launchTask("set property") {
          val generation = call.argument("generation") as Number?
          val outcome = runCatching {
            ConfigApplyTask(generation?.let { FileState(it.toInt()) }, core, name!!, value!!, call.argument("forced") as Boolean?, PlayerFlags()).run()
          }
          PropertyRejectionHandler(result, core, PropertyOwner("MpvPlayerCore"), name!!).format(outcome)
        }
      // A property the user's config fixes; display-fps-override pins the display rate.
      "pin" ->
        core.launchTask("pin") {
          if (name == "display-fps-override") PropertyPinTask(1, core, value!!, "user").run() else PropertyPinTask(0, core, name!!, value!!).run()
          result.success(null)
        }
      // HDR output (0), a property read (1), the Dolby Vision policy (2), decoder options (3).
      "videoSetup" ->
        core.launchTask("video setup") { result.success(MpvVideoSetup(core, value, (call.argument("kind") as Number).toInt()).run()) }
      "setVideoRect" -> {
        val rect = Rect((call.argument("left") as Number).toInt(), (call.argument("top") as Number).toInt(),
          (call.argument("right") as Number).toInt(), (call.argument("bottom") as Number).toInt())
        val token = VideoToken(rect)
        core.activeToken.set(token)
        val player = core.player
        core.launchTask("video rect") {
          if (player != null) VideoRectApplier(core, token, player, RectSource(rect)).apply(this)
          result.success(core.activeToken.get() === token)
        }
      }
      // The video surface at this size (the same one resized); 0 by 0 takes it away.
      "setSurface" -> {
        val width = (call.argument("width") as Number).toInt()
        val height = (call.argument("height") as Number).toInt()
        val old = core.videoOutput
        val surface = if (width > 0 && height > 0) old?.takeIf { it.isValid } ?: Surface(SurfaceTexture(false)) else null
        core.setVideoOutput(surface, width, height)
        if (old != null && old !== core.videoOutput) core.postToMain { old.release() }
        result.success(null)
      }
      else -> result.notImplemented()
    }
  }

  /** Loads the URL; the reply is the state the preload hook applied, as a map. */
  @JvmStatic
  fun load(core: MpvPlayerCore, url: String, startMs: Long, result: ResultCallback?) {
    core.launchTask("load") {
      try {
        val state = core.load(url, startMs / 1000.0)
        result?.success(state?.let { json -> json.keys().asSequence().associateWith { json.get(it) } })
      } catch (e: Exception) {
        result?.error("MPV_ERROR", e.message, null)
        throw e
      }
    }
  }
}
