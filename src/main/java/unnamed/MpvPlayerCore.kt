package unnamed

import android.content.ComponentCallbacks2
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.display.DisplayManager
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.Display
import android.view.Surface
import com.beldevex.mpv.MpvPlayer
import com.sellafen.player.exoplayer.DoviBridge
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import org.json.JSONObject

/**
 * The app's mpv-backed player core: it creates and initializes an mpv player, runs its commands and
 * properties through a serial call queue, answers its hooks, attaches its surface, watches the
 * demuxer's memory budget and disposes of it.
 */
class MpvPlayerCore @JvmOverloads constructor(
  @JvmField val context: Context,
  @JvmField val audioOnly: Boolean = false,
) {
  @JvmField val appContext: Context = context.applicationContext
  @JvmField val mainHandler = Handler(Looper.getMainLooper())
  @JvmField val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

  /** Hears the player's events other than hooks (the plugin's bridge to Dart). */
  @JvmField var eventListener: PlayerCallback? = null
  @JvmField val callback = PlayerCallback { event -> onEvent(event) }

  // Lifecycle
  @JvmField val initLock = Any()
  @Volatile @JvmField var player: MpvPlayer? = null
  @JvmField var handle = 0L
  @Volatile @JvmField var released = false
  @JvmField var stopped = false
  @Volatile @JvmField var initialized = false
  /** Holds the release request once dispose starts; init then leaves its player uninstalled. */
  @JvmField val pendingRelease = AtomicReference<Any?>()
  @JvmField val disposeReplied = AtomicBoolean(false)
  @JvmField var visible = true

  /** Calls that run one at a time: commands and hooks, main-side steps, native init. */
  @JvmField val callQueue = CallQueue(IndexedCallback(19), 4)
  @JvmField val mainExecutor = CallQueue(IndexedCallback(19), 4)
  @JvmField val nativeExecutor = CallQueue(IndexedCallback(19), 4)

  // Properties
  @JvmField val commandMutex = Mutex()
  @JvmField val stateLock = Any()
  /** Counts loaded files; a change meant for an older file is dropped. */
  @JvmField var fileGeneration = 0
  /** While set, overrides that are not forced wait for the next file. */
  @JvmField var deferOverrides = false
  @JvmField var framedropPinned = false
  @JvmField var decoderDropDisabled = false
  @JvmField val optionPins = OptionPins()
  @JvmField var displayFpsOverride: String? = null

  /** Dolby Vision: the stream's profile (null without one) and what the display and output take. */
  @JvmField var dvProfile: Int? = null
  @JvmField var displayDolbyVision = false
  @JvmField var dvOutputEnabled = false
  @JvmField val channels = MpvChannels("")

  /** Placing the video: one request at a time under coreMutex; videoSurface is set when mpv draws to a surface. */
  @JvmField val coreMutex = Mutex()
  @JvmField val activeToken = AtomicReference<VideoToken?>()
  @JvmField var videoSurface: Any? = null

  // Pause: public requests (pauseLock), focus and auto-resume (stateLock), the player's own state.
  @JvmField val pauseLock = Any()
  @JvmField var pauseGeneration = 0
  @JvmField var pendingPause: Boolean? = null
  @JvmField var requestedPause: Boolean? = null
  @JvmField var publicPaused = false
  @JvmField var pauseChangePending = false
  @JvmField var pauseRestorePending = false
  @JvmField var focusGeneration = 0
  @JvmField var videoOutputReady = false
  @JvmField var resumePending = false
  @JvmField val stateMutex = Mutex()
  @JvmField var resumeStamp = 0L
  @Volatile @JvmField var paused = false
  @JvmField val pauseMutex = Mutex()
  @JvmField val focusMutex = Mutex()
  @JvmField var isPlaybackActive = false
  @JvmField var pausedByFocusLoss = false

  // Hooks: the load waiting for "on_preloaded", answered by handler.
  @JvmField val hookRegistry = HookRegistry()
  @JvmField var handler: (suspend (String) -> JSONObject?)? = null
  @JvmField var isPreloadDisabled = false
  @JvmField var startSeconds = 0.0
  @JvmField var playerState: JSONObject? = null

  // Surfaces
  @JvmField var surfaceTask: (suspend () -> Unit)? = null
  @JvmField var videoOutput: Surface? = null
  @JvmField var placeholderSurface: Surface? = null
  @JvmField var nativeWindowSurface: Surface? = null
  @JvmField val surfaceMutex = Mutex()
  @JvmField val surfaceEpoch = AtomicLong()
  @JvmField var activeSession: Job? = null
  @JvmField var attachedSurface: Surface? = null
  @JvmField var attachedNativeWindow: Surface? = null
  @JvmField var placeholderAttached = false
  @JvmField var surfaceReady = false
  @JvmField var pendingHandoff: Any? = null
  @JvmField var renderingToPlaceholder = false
  @JvmField var pausedForSurfaceLoss = false
  @JvmField var skipInvalid = false
  @JvmField var surfaceWidth = 0
  @JvmField var surfaceHeight = 0
  @JvmField var attachedWidth = 0
  @JvmField var attachedHeight = 0
  @JvmField var renderTier: String? = null
  @JvmField var displayListener: DisplayManager.DisplayListener? = null
  private val surfaceArrived = CompletableDeferred<Unit>()

  // Memory
  @JvmField var memoryInfo: MemoryInfo? = null
  @JvmField var activeMemoryInfo: MemoryInfo? = null
  @JvmField var demuxerBudget: CacheRange? = null
  @JvmField var demuxerBudgetCeiling: CacheRange? = null
  @JvmField var lastBudgetChangeAt = 0L
  @JvmField var budgetJob: Job? = null
  @JvmField var budgetWatchActive = false
  @JvmField var skipRateProbe = false
  @JvmField val presentedRate = PresentedRate()
  private val trimCallbacks =
    object : ComponentCallbacks2 {
      override fun onTrimMemory(level: Int) {
        launchTask("memory trim") { DemuxerBudgetTrimmer(this@MpvPlayerCore, false, if (audioOnly) 1 else 0, level).trim() }
      }

      override fun onConfigurationChanged(newConfig: Configuration) {}

      @Deprecated("Deprecated in Java") override fun onLowMemory() {}
    }

  /** Creates the player and runs the init steps; callback hears true once it is ready, else false. */
  fun start(callback: ResultCallback) {
    appContext.registerComponentCallbacks(trimCallbacks)
    val session =
      scope.launch(start = kotlinx.coroutines.CoroutineStart.LAZY) {
        MpvInitializer(this@MpvPlayerCore, callback)
        activeSession = null
        surfaceTask?.let { task -> launchTask("surface") { task() } }
      }
    activeSession = session
    session.start()
  }

  /** The init steps' way into MpvInitCoroutine's player creation. */
  @Suppress("UNCHECKED_CAST")
  suspend fun initialize(context: Context, displayFpsOverride: String?, memoryInfo: MemoryInfo?): MpvPlayer {
    val create = MpvInitCoroutine(this, displayFpsOverride, memoryInfo, null, 0) as suspend CoroutineScope.() -> Any?
    val created = kotlinx.coroutines.coroutineScope { create() } as MpvPlayer
    handle = created.handle
    handler = PreloadHookCoroutine(this, created, if (audioOnly) 1 else 0)
    return created
  }

  /** The surface mpv draws to while the real one is away. */
  fun initializePlaceholder(context: Context) {
    if (placeholderSurface == null) placeholderSurface = Surface(SurfaceTexture(false))
  }

  fun readDisplayFpsOverride(): String? {
    val display = (appContext.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).getDisplay(Display.DEFAULT_DISPLAY)
    val rate = display?.refreshRate ?: return null
    return if (rate > 0f) String.format(Locale.ROOT, "%.3f", rate) else null
  }

  fun recordDiagnostic(level: String, category: String, message: String) {
    Log.i("MpvPlayerCore", "[$category] $message")
    val log = LogMessage(category, if (level == "error") LogLevel.ERROR else LogLevel.INFO, message)
    eventListener?.runBlock(log)
  }

  fun reportEvent(level: String, category: String, message: String) = recordDiagnostic(level, category, message)

  fun runStep(name: String, block: MpvPlayerCore.() -> Unit) {
    try {
      block()
    } catch (e: Exception) {
      Log.w("MpvPlayerCore", "Step $name failed", e)
    }
  }

  fun openGLES() {
    setProperty("gpu-api", "opengl")
  }

  /** Follows the display's refresh rate unless the user pinned it. */
  fun refreshDisplayMode(reason: String) {
    if (optionPins.pinned) return
    val rate = readDisplayFpsOverride() ?: return
    displayFpsOverride = rate
    setProperty("display-fps-override", rate)
    if (BuildConfig.debugLogging) Log.d("MpvPlayerCore", "display-fps-override=$rate after $reason")
  }

  fun launchTask(name: String, block: suspend CoroutineScope.() -> Unit): Job =
    scope.launch {
      try {
        block()
      } catch (e: kotlinx.coroutines.CancellationException) {
        throw e
      } catch (e: Exception) {
        Log.w("MpvPlayerCore", "Task $name failed", e)
      }
    }

  suspend fun observeInternalProperties(player: MpvPlayer) {
    for (name in listOf("pause", "paused-for-cache", "eof-reached")) {
      (MpvInitCoroutine(player, name, PropertyObserver.FLAG, null, 1) as suspend CoroutineScope.() -> Any?).let {
        kotlinx.coroutines.coroutineScope { it() }
      }
    }
    player.observeProperty("time-pos", PropertyObserver.DOUBLE)
  }

  // ------------------------------------------------------------------ properties and commands

  /** Sets an mpv property; throws MpvException when mpv rejects it. */
  fun setProperty(name: String, value: String?) {
    requirePlayer().setProperty(name, value)
  }

  /** An mpv property, or null without a player or a value. */
  fun getProperty(name: String?): String? {
    val current = player
    return if (current != null && name != null) current.getProperty(name) else null
  }

  fun queryProperty(name: String): String? = getProperty(name)

  private fun requirePlayer(): MpvPlayer = player ?: throw IllegalStateException("mpv is not initialized")

  /** Runs an mpv command and hands its result, or its failure, to the callback. */
  fun command(args: Array<String>, callback: CommandArgs) {
    val current = player
    if (current == null) {
      callback.onResult(null, IllegalStateException("mpv is not initialized"))
      return
    }
    try {
      callback.onResult(current.command(*args), null)
    } catch (e: RuntimeException) {
      callback.onResult(null, e)
    }
  }

  fun setVisible(visible: Boolean) {
    this.visible = visible
  }

  /** The video's size as mpv reports it; 0 by 0 before a video is loaded. */
  fun videoSize(): VideoSize = VideoSize(parseInt(getProperty("width")), parseInt(getProperty("height")), 1f)

  private fun parseInt(value: String?): Int = value?.let { NumberParser.parseIntOrNull(it) } ?: 0

  fun applyDolbyVision(policy: DolbyVisionPolicy) {
    setProperty("dolby-vision", if (policy.dolbyVision) "yes" else "no")
    setProperty("dv-p7-mode", policy.dvP7Mode)
  }

  /** A rectangle with room in it. */
  fun isRectValid(rect: Rect?): Boolean = rect != null && rect.width() > 0 && rect.height() > 0

  fun isVideoActive(): Boolean = !audioOnly && getProperty("video-codec") != null

  /** Loads a file; the answer is the state the preload hook applied, or null without one. */
  suspend fun load(url: String, startSeconds: Double): JSONObject? {
    val token = CompletableDeferred<JSONObject?>()
    synchronized(hookRegistry.lock) {
      hookRegistry.pending?.cancel(null)
      hookRegistry.pending = token
    }
    synchronized(stateLock) {
      fileGeneration++
      this.startSeconds = startSeconds
    }
    requirePlayer().command("loadfile", url)
    isPlaybackActive = true
    requestAudioFocus()
    return try {
      token.await()
    } catch (e: kotlinx.coroutines.CancellationException) {
      null
    }
  }

  /** Losing audio focus pauses playback; regaining it resumes what the loss paused. */
  private fun requestAudioFocus() {
    val audioManager = appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    val listener =
      AudioManager.OnAudioFocusChangeListener { change ->
        if (change == AudioManager.AUDIOFOCUS_GAIN) {
          if (pausedByFocusLoss) {
            pausedByFocusLoss = false
            scheduleAutoResume("audio focus gain")
          }
        } else if (change < 0) {
          synchronized(stateLock) { focusGeneration++ }
          scope.launch { MpvCoroutine(null, this@MpvPlayerCore, null, 7)(this) }
        }
      }
    if (android.os.Build.VERSION.SDK_INT >= 26) {
      audioManager.requestAudioFocus(AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setOnAudioFocusChangeListener(listener).build())
    } else {
      @Suppress("DEPRECATION") audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
    }
  }

  fun handleHookResult(token: CompletableDeferred<JSONObject?>, result: JSONObject?) {
    token.complete(result)
  }

  /** Pauses or resumes for Dart; a failed request restores the pause state it replaced. */
  fun requestPause(pause: Boolean, callback: ResultCallback2?) {
    val snapshot =
      synchronized(pauseLock) {
        CoreSnapshot(++pauseGeneration, pendingPause, requestedPause).also {
          pendingPause = pause
          requestedPause = pause
        }
      }
    val flags = PlayerFlags()
    val done = PauseStateCallback(snapshot, this, flags, pause, callback)
    scope.launch {
      val result = runCatching { callQueue.submit("pause") { requirePlayer().setPaused(pause) } }
      if (result.isSuccess) paused = pause
      synchronized(pauseLock) { flags.superseded = pauseGeneration != snapshot.generation }
      done.format(result)
    }
  }

  /** Resumes after a pause the app made; a newer request makes it stale. */
  fun scheduleAutoResume(reason: String): Job {
    val stamp = synchronized(stateLock) { ++resumeStamp }
    return scope.launch { MpvAutoResumeTask(stamp, this@MpvPlayerCore, player, reason).invoke(this) }
  }

  // ------------------------------------------------------------------ events and hooks

  private fun onEvent(event: Any?) {
    val current = player
    if (event is FrameEntry) {
      if (current != null) scope.launch { HookDispatchCoroutine(event.hookName, this@MpvPlayerCore, current, event.id).run(this) }
      return
    }
    when (event) {
      is PropertyBoolEvent -> if (event.name == "pause") paused = event.value
      is TimeEvent -> scope.launch { PlayerBackgroundTask(5, this@MpvPlayerCore).run() }
      is EndFileEvent -> isPlaybackActive = false
    }
    eventListener?.runBlock(event)
  }

  // ------------------------------------------------------------------ surfaces

  /** The surface for video from the view, once one has arrived. */
  fun setVideoOutput(surface: Surface?, width: Int, height: Int) {
    val resized = surface != null && surface === videoOutput
    videoOutput = surface
    surfaceWidth = width
    surfaceHeight = height
    if (resized) {
      player?.let { current -> launchTask("surface size") { MpvSurfaceTask(this@MpvPlayerCore, current, 0).invoke(this) } }
      return
    }
    val epoch = surfaceEpoch.incrementAndGet()
    val current = player ?: return run { if (surface != null) surfaceArrived.complete(Unit) }
    if (surface != null) {
      surfaceArrived.complete(Unit)
      launchTask("video output refresh", refreshVideoOutputOnce(surface, current, "surface changed", epoch))
    } else {
      launchTask("surface loss") { handoff(current, true, "surface lost", epoch) }
    }
  }

  fun hasVideoSurface(): Boolean = videoOutput?.isValid == true

  fun resolveVideoSurface(): Surface? = videoOutput?.takeIf { it.isValid }

  fun isCurrentEpoch(epoch: Long): Boolean = surfaceEpoch.get() == epoch

  fun isNativeVideoActive(): Boolean = !audioOnly && renderTier != null

  fun isSurfaceUsable(): Boolean = !released && videoOutput?.isValid == true

  suspend fun attachSurface(player: MpvPlayer) {
    handoff(player, false, "attach", surfaceEpoch.get())
  }

  suspend fun awaitSurface(player: MpvPlayer) {
    surfaceArrived.await()
    attachSurface(player)
  }

  private suspend fun handoff(player: MpvPlayer, forcePlaceholder: Boolean, tag: String, epoch: Long) {
    val error = AtomicReference<Exception?>()
    val done = CountDownLatch(1)
    pendingHandoff = tag
    kotlinx.coroutines.coroutineScope { SurfaceHandoff(this@MpvPlayerCore, error, done, epoch, forcePlaceholder, player, tag).run(this) }
    error.get()?.let { throw it }
  }

  fun attachSurface(player: MpvPlayer, surface: Surface, secondary: Surface?, videoSize: String?) {
    val code =
      MpvPlayer.attachSurfaces(player.handle, surface, secondary, surfaceHeight.toLong(), surfaceWidth.toLong(),
        videoSize ?: "${surfaceWidth}x$surfaceHeight")
    if (code < 0) throw MpvException("Failed to attach the surface: error $code")
    attachedWidth = surfaceWidth
    attachedHeight = surfaceHeight
  }

  fun runWithSession(player: MpvPlayer, block: suspend () -> Unit) {
    val session = activeSession
    launchTask("after session") {
      session?.join()
      block()
    }
  }

  fun postToMain(block: () -> Unit) {
    mainHandler.post(block)
  }

  fun setVideoOutputEnabled(player: MpvPlayer, enabled: Boolean) {
    player.setProperty("vid", if (enabled) "auto" else "no")
  }

  /** Resumes what the loss of the surface paused, through the auto-resume task. */
  fun resumeAfterHandoff(player: MpvPlayer, tag: String) {
    if (pausedForSurfaceLoss) scheduleAutoResume(tag)
  }

  fun updateSurfaceSize(player: MpvPlayer, frame: Boolean) {
    player.setProperty("android-surface-size", "${surfaceWidth}x$surfaceHeight")
    if (frame) player.setProperty("video-zoom", "0")
  }

  /** A public resume that waited for the video output runs now. */
  fun markVideoOutputReady(attached: Boolean) {
    val resume = synchronized(stateLock) { videoOutputReady = true; resumePending.also { resumePending = false } }
    if (resume) scheduleAutoResume("video output ready")
  }

  fun onVideoOutputChanged() {
    if (BuildConfig.debugLogging) Log.d("MpvPlayerCore", "Video output changed")
  }

  fun reportVideoOutputError(error: Exception, tag: String) {
    recordDiagnostic("error", "video", "Video output failed after $tag: ${error.message}")
  }

  /** The renderer the device's OpenGL ES affords: gpu-next from ES 3.0, gpu below. */
  fun setupRenderTier(player: MpvPlayer, probe: Boolean) {
    val activityManager = appContext.getSystemService(Context.ACTIVITY_SERVICE) as? android.app.ActivityManager
    val glEs = activityManager?.deviceConfigurationInfo?.reqGlEsVersion ?: 0
    renderTier = if (glEs >= 0x30000) "gpu-next" else "gpu"
    player.setProperty("vo", renderTier)
  }

  // ------------------------------------------------------------------ memory

  suspend fun readCacheStats(fullScan: Boolean): CacheStats = DemuxerCacheReader(this, fullScan).read()

  fun applyDemuxerBudget(range: CacheRange) {
    setProperty("demuxer-max-bytes", range.forwardBytes.toString())
    setProperty("demuxer-max-back-bytes", range.backBytes.toString())
  }

  suspend fun backgroundDemuxerBudgetLoop() {
    budgetWatchActive = true
    PlayerBackgroundTask(6, this).run()
  }

  fun readPresentedRate(): Number = getProperty("estimated-display-fps")?.toFloatOrNull() ?: 0f

  suspend fun refreshState(): Any? = handleResult(this, false)

  // ------------------------------------------------------------------ dispose

  /** Closes the player once; result hears the first request only. */
  fun dispose(result: ResultCallback?) {
    pendingRelease.compareAndSet(null, result ?: Unit)
    // Only the first request is answered, once mpv has closed.
    if (released) return
    val reply: ValueSupplier =
      if (result != null) PlayerActionTask(disposeReplied, LogSource("MpvPlayerCore"), result, 2) else ValueSupplier { Unit }
    released = true
    stopped = true
    // Teardown may outlast the caller's patience: the watchdog answers first then.
    if (result != null) mainHandler.postDelayed(CallbackTask(Watchdog(DISPOSE_TIMEOUT_MS, "MpvPlayerCore"), disposeReplied, result, 14), DISPOSE_TIMEOUT_MS)
    appContext.unregisterComponentCallbacks(trimCallbacks)
    synchronized(hookRegistry.lock) { hookRegistry.pending?.cancel(null) }
    scope.cancel()
    for (queue in listOf(callQueue, mainExecutor, nativeExecutor)) queue.fail(kotlinx.coroutines.CancellationException("MPV core released"), null)
    val current = player
    if (current == null) {
      mainHandler.post { reply.get() }
      return
    }
    val listener = CloseListener { displayListener?.let { (appContext.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).unregisterDisplayListener(it) } }
    Thread(MpvDisposeTask(current, CountDownLatch(1), listener, this, reply, null, null, null, null), "mpv-dispose").start()
  }

  suspend fun shutdown() {
    dispose(null)
  }

  class HookRegistry {
    @JvmField val lock = Any()
    @JvmField var pending: CompletableDeferred<JSONObject?>? = null
    @JvmField var active: CompletableDeferred<JSONObject?>? = null

    fun release(token: CompletableDeferred<JSONObject?>) {
      synchronized(lock) { if (active === token) active = null }
    }
  }

  companion object {
    @JvmField val OPTIONS = MpvOptions("MpvPlayerCore")
    const val DISPOSE_TIMEOUT_MS = 3000L
    private val CACHED_BYTES = Regex("\"fw-bytes\"\\s*:\\s*(\\d+)")

    /** The device's Dolby Vision decoders: the bridge's scan, made once. */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic val availableDecoders: List<DoviOffloadDecoderSupport>
      get() = DoviBridge.nativeDecoders.get() as List<DoviOffloadDecoderSupport>

    /** The cached bytes in a demuxer-cache-state value, as group 1. */
    @JvmStatic fun parse(cacheState: String): MatchResult? = CACHED_BYTES.find(cacheState, 0)

    /** What the file is, as mpv opened it. */
    @JvmStatic
    fun loadPlayerState(core: MpvPlayerCore, player: MpvPlayer): JSONObject? {
      val path = player.getProperty("path") ?: return null
      return JSONObject().put("path", path).put("generation", core.fileGeneration).put("start", core.startSeconds)
    }

    /** Starts where the load asked to. */
    @JvmStatic
    fun applyPlayerState(core: MpvPlayerCore, player: MpvPlayer, state: JSONObject?) {
      val start = state?.optDouble("start", 0.0) ?: 0.0
      if (start > 0.0) player.setProperty("start", String.format(Locale.ROOT, "%.3f", start))
    }

    /** Overrides deferred for this file apply once it has loaded. */
    @JvmStatic
    fun applyPlayerOptions(core: MpvPlayerCore, player: MpvPlayer, state: JSONObject?) {
      synchronized(core.stateLock) { core.deferOverrides = false }
    }

    @JvmStatic
    fun publishPlayerState(core: MpvPlayerCore, state: JSONObject?) {
      core.playerState = state
    }

    /** Where playback stands in the file. */
    @JvmStatic
    fun createProgress(core: MpvPlayerCore, player: MpvPlayer): JSONObject? {
      val path = player.getProperty("path") ?: return null
      return JSONObject().put("path", path).put("position", player.getProperty("time-pos")?.toDoubleOrNull() ?: core.startSeconds)
    }

    @JvmStatic
    fun applyPreloadState(core: MpvPlayerCore, state: JSONObject?) {
      core.playerState = state
    }

    /** Reads the pause and position mpv reports; the pause flag follows it. */
    @JvmStatic
    suspend fun handleResult(core: MpvPlayerCore, force: Boolean): Any? {
      val player = core.player ?: return null
      val paused = player.isPaused() ?: return null
      core.paused = paused
      return JSONObject().put("paused", paused).put("position", player.getProperty("time-pos"))
    }

    @JvmStatic fun describeMemory(info: MemoryInfo): String = "${info.name}: ${describeBudget(info.budget)}"

    @JvmStatic
    fun describeBudget(range: CacheRange): String =
      "demuxer ${range.forwardBytes / 1_048_576}MB forward, ${range.backBytes / 1_048_576}MB back"
  }
}
