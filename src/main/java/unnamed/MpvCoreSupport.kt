package unnamed

import android.hardware.display.DisplayManager
import android.util.Log
import com.beldevex.mpv.MpvPlayer

/*
 * The small types the mpv core's tasks are written against: the call queue's launcher and failure
 * handler, the init steps, pause and dispose records, and the reply helpers.
 */

/** Starts what watches a queued call (its deadline) and hands back its Job. */
fun interface TaskLauncher {
  fun launch(task: CoroutineTask): Any?
}

/** Hears the failure that stopped a call queue. */
typealias FailureReporter = ResultCallback2

/** Kind 19: the call queue's default failure handler, which logs. */
class IndexedCallback(@JvmField val kind: Int) : ResultCallback2 {
  override fun format(arg: Any?): Any? {
    Log.w("MpvPlayerCore", "Call queue failed", arg as? Throwable)
    return Unit
  }
}

/** A memory profile: the demuxer budget a heap class affords. */
class MemoryInfo(@JvmField val name: String, @JvmField val budget: CacheRange) {
  companion object {
    private const val MIB = 1_048_576L

    /** The budgets from smallest to largest; recovery grows a trimmed budget one step at a time. */
    @JvmField
    val steps = listOf(CacheRange(32 * MIB, 8 * MIB), CacheRange(64 * MIB, 16 * MIB), CacheRange(128 * MIB, 32 * MIB), CacheRange(256 * MIB, 64 * MIB))
  }
}

object MemoryProfile {
  /** The profile for a large heap class in MB; null when it is unknown. */
  @JvmStatic
  fun fromHeapClass(heapClassMb: Int): MemoryInfo? =
    when {
      heapClassMb <= 0 -> null
      heapClassMb < 256 -> MemoryInfo("low", MemoryInfo.steps[0])
      heapClassMb < 512 -> MemoryInfo("medium", MemoryInfo.steps[1])
      heapClassMb < 1024 -> MemoryInfo("high", MemoryInfo.steps[2])
      else -> MemoryInfo("max", MemoryInfo.steps[3])
    }
}

class MpvHandle(@JvmField val handle: Long)

class InitException(message: String) : RuntimeException(message)

/** Kind 0: the options a new mpv handle gets before init. */
class InitStep(
  private val core: MpvPlayerCore,
  private val displayFpsOverride: String?,
  private val memoryInfo: MemoryInfo?,
  private val kind: Int,
) {
  fun apply(target: MpvHandle) {
    val options = linkedMapOf("vo" to if (core.audioOnly) "null" else "gpu", "hwdec" to "mediacodec", "keep-open" to "yes")
    if (core.audioOnly) options["vid"] = "no"
    displayFpsOverride?.let { options["display-fps-override"] = it }
    memoryInfo?.let {
      options["demuxer-max-bytes"] = it.budget.forwardBytes.toString()
      options["demuxer-max-back-bytes"] = it.budget.backBytes.toString()
      core.demuxerBudget = it.budget
      core.demuxerBudgetCeiling = it.budget
    }
    for ((name, value) in options) {
      val code = MpvPlayer.setOptionString(target.handle, name, value)
      if (code < 0) throw InitException("Failed to set option $name: error $code")
    }
  }
}

/** Follows the display's refresh rate for the core. */
class DisplayChangeListener(private val core: MpvPlayerCore) : DisplayManager.DisplayListener {
  override fun onDisplayAdded(displayId: Int) {}

  override fun onDisplayRemoved(displayId: Int) {}

  override fun onDisplayChanged(displayId: Int) {
    core.runStep("display change") { refreshDisplayMode("display change") }
  }
}

/** Loads a track's data by key (MpvInitCoroutine's third kind). */
interface TrackRegistry {
  fun load(key: TrackKey, source: String)
}

/** The pause state a request replaced, and the generation it was made in. */
class CoreSnapshot(@JvmField val generation: Int, @JvmField val pendingPause: Boolean?, @JvmField val requestedPause: Boolean?)

object NativeHandles {
  /** Whether an open mpv player has this handle. */
  @JvmStatic fun isAlive(handle: Long): Boolean = MpvPlayer.players[handle]?.closed == false
}

class LogSource(@JvmField val tag: String)

/** Closes what the core opened beside the player. */
fun interface CloseListener {
  fun close()
}

/** Whose properties are set; rejectedBy tells why mpv refused one. */
class PropertyOwner(@JvmField val tag: String) {
  companion object {
    /** For a failed result: the property, the value it keeps and mpv's error; null otherwise. */
    @JvmStatic
    fun rejectedBy(core: MpvPlayerCore, name: String, result: Any?): LinkedHashMap<String, Any?>? {
      val error = KotlinResults.exceptionOrNull_impl(result) ?: return null
      return linkedMapOf("property" to name, "value" to core.getProperty(name), "error" to error.message)
    }
  }
}

object CoroutineRunner {
  /** Answers the callback: a success with the value, or an error carrying details. */
  @JvmStatic
  fun complete(callback: ResultCallback, result: Any?, message: String?, details: Any?, mask: Int) {
    val error = KotlinResults.exceptionOrNull_impl(result)
    if (error == null) callback.success(if (result == Unit) null else result)
    else callback.error("MPV_ERROR", message ?: error.message, details)
  }
}

/** The display's presented frame rate, as last probed. */
class PresentedRate {
  @Volatile @JvmField var fps = 0f

  fun update(value: Float) {
    fps = value
  }
}
