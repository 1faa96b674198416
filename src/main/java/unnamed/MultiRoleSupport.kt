package unnamed

import android.os.Handler
import android.os.Trace
import android.util.Log
import android.util.LongSparseArray
import android.view.MotionEvent
import java.util.PriorityQueue

/*
 * The small types the multi-role tasks (CallbackTask, TaskRunner, DispatchFunction,
 * PlaybackEventTask, MotionEventEncoder) are written against.
 */

/**
 * A shared record by kind: kind 10 tracks the motion events the touch encoder keeps (one for all
 * encoders, in shared); kind 0 leads a player event to its target; kind 2 counts observation tasks
 * until each is marked done.
 */
class PlaybackState(@JvmField val kind: Int) {
  @JvmField val eventsById = LongSparseArray<MotionEvent>()
  @JvmField val pendingIds = PriorityQueue<Long>()
  @JvmField var target: Any? = null
  @JvmField var pending = 0

  @Synchronized
  fun markDone() {
    if (pending > 0) pending--
  }

  companion object {
    @JvmField var shared: PlaybackState? = null
  }
}

/** Ids of the motion events the touch encoder keeps. */
object MotionEventIds {
  @JvmField val counter = java.util.concurrent.atomic.AtomicLong()
}

/** A player event for Dart: its name and data. */
class PlaybackEvent(@JvmField val name: String, @JvmField val data: HashMap<String, Any?>)

/** Sends a message on a channel through the engine's messenger. */
fun interface ListenerArity {
  fun sender(): MessageRelay
}

/** Receives a WebRTC plugin's answer. */
fun interface ResultSink {
  fun success(result: Any?)
}

/** The handler an outcome is posted on. */
class HandlerOwner(@JvmField val handler: Handler)

/** Kind 0: stopping the recording succeeded. */
class StopCallback(@JvmField val callback: ResultCallback, @JvmField val kind: Int) : Runnable {
  override fun run() = callback.success(null)
}

/** Kind 1: stopping the recording failed. */
class ErrorCallback(@JvmField val kind: Int, @JvmField val callback: ResultCallback, @JvmField val error: Throwable) : Runnable {
  override fun run() = callback.error("STOP_RECORDING_FAILED", error.message, null)
}

/** A dispose that may outlast its reply: the watchdog answers after timeoutMs. */
class Watchdog(@JvmField val timeoutMs: Long, @JvmField val name: String)

/** Sets the playback speed on the player's thread and tells Dart. */
class SpeedUpdate(@JvmField val speed: Float, @JvmField val player: PlayerCore) : Runnable {
  override fun run() {
    if (player.released) return
    player.playbackSpeed = speed
    player.exoPlayer?.setPlaybackParameters(PlaybackParameters(speed))
    player.playerRef.setProperty(speed.toDouble(), "speed")
  }
}

/** Kind 2: sets the resize mode and lays the subtitles out again. */
class ModeUpdate(@JvmField val mode: Int, @JvmField val kind: Int, @JvmField val player: PlayerCore) : Runnable {
  override fun run() {
    if (player.released) return
    player.resizeController.setResizeMode(mode)
    player.playerRef.setProperty(mode.toLong(), "resize-mode")
    player.layoutSubtitles()
  }
}

/** What an overlay layer shows: whether it is visible and how opaque. */
class OverlayData(@JvmField val visible: Boolean, @JvmField val alpha: Float)

/** Holds the resize mode: 0 fit, 3 fill, 4 zoom. */
class ResizeController {
  private var mode = 0

  fun getResizeMode(): Int = mode

  fun setResizeMode(mode: Int) {
    this.mode = mode
  }
}

/** Hears that the subtitle insets changed. */
fun interface InsetsListener {
  fun onInsetsChanged()
}

object Logs {
  @JvmStatic fun beginTrace(name: String) = Trace.beginSection(name.take(127))
}

object TimeoutUtils {
  @JvmField var debugEnabled = false

  @JvmStatic fun logError(tag: String, message: String, error: Throwable) {
    Log.e(tag, message, error)
  }

  @JvmStatic fun clamp(value: Int, min: Int, max: Int): Int = value.coerceIn(min, max)
}

object MediaUtil {
  @JvmField var label = "media"
}

/** The indices from start to end (exclusive) by step; last is the last index reached. */
open class IndexProgression(@JvmField val first: Int, endExclusive: Int, @JvmField val step: Int) {
  @JvmField val last: Int = if (endExclusive <= first) first - 1 else first + (endExclusive - 1 - first) / step * step
}

class IndexRange(first: Int, endExclusive: Int, step: Int) : IndexProgression(first, endExclusive, step)
