/*
 * Robolectric tests, in Kotlin with coroutines, for an mpv-backed player core: config and pin
 * tasks, video and Dolby Vision setup, video-rect application, demuxer cache stats, a serial call
 * queue with a timeout, pause and resume handling, hook dispatch, and memory-driven cache budgets.
 * Before each test a new player is created, registered under its handle and attached to the core,
 * so properties set by the tasks can be read back through the core. Most tests run task objects
 * directly and then assert on properties or core fields; runBlocking or runTest supplies the
 * coroutine scope those tasks need.
 */
package unnamed

import android.graphics.Rect
import com.beldevex.mpv.MpvPlayer
import com.sellafen.player.exoplayer.DoviBridge
import android.app.ActivityManager
import android.content.Context
import android.os.SystemClock
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MpvCoreTest {
  private val core = MpvPlayerCore(RuntimeEnvironment.getApplication())
  private lateinit var player: MpvPlayer

  @Before
  fun attachPlayer() {
    val handle = MpvPlayer.create(RuntimeEnvironment.getApplication())
    player = MpvPlayer(handle) {}
    // Registering the player under its handle lets code that looks players up by handle find this
    // instance.
    MpvPlayer.players[handle] = player
    core.player = player
  }

  @Test
  fun configAppliesOnlyToTheCurrentFileAndDefersUnforcedOverrides() = runBlocking {
    // With a null file state the value is applied unconditionally.
    ConfigApplyTask(null, core, "volume", "50", null, PlayerFlags()).run()
    assertEquals("50", core.getProperty("volume"))
    core.fileGeneration = 2
    // A task for file 1 while the core is on generation 2 is dropped, even with true as its
    // argument.
    ConfigApplyTask(FileState(1), core, "volume", "60", true, PlayerFlags()).run()
    assertEquals("50", core.getProperty("volume"))
    core.deferOverrides = true
    val flags = PlayerFlags()
    // With overrides deferred, false marks the flags deferred and skips the write, while null, on
    // the next line, writes 80.
    ConfigApplyTask(FileState(2), core, "volume", "70", false, flags).run()
    assertTrue(flags.deferred)
    assertEquals("50", core.getProperty("volume"))
    ConfigApplyTask(FileState(2), core, "volume", "80", null, flags).run()
    assertEquals("80", core.getProperty("volume"))
  }

  @Test
  fun pinsMarkWhatTheUserConfigured() = runBlocking {
    // Pin 0 on framedrop sets only the framedrop pin and leaves the option pins clear; pin 1
    // writes its value to display-fps-override and mirrors it in the core's field.
    PropertyPinTask(0, core, "framedrop", "vo").run()
    assertTrue(core.framedropPinned)
    assertFalse(core.optionPins.pinned)
    PropertyPinTask(1, core, "59.94", "display mode").run()
    assertEquals("59.94", core.getProperty("display-fps-override"))
    assertEquals("59.94", core.displayFpsOverride)
  }

  @Test
  fun videoSetupAppliesHdrDolbyVisionAndDecoderOptions() = runBlocking {
    // Mode 0 with an HDR format sets the surface colorspace to bt2020-pq along with the EGL output
    // format; mode 1 reads the named property back instead of writing it.
    MpvVideoSetup(core, "rgba16f", 0).run()
    assertEquals("bt2020-pq", core.getProperty("android-surface-colorspace"))
    assertEquals("rgba16f", core.getProperty("egl-output-format"))
    assertEquals("rgba16f", MpvVideoSetup(core, "egl-output-format", 1).run())
    core.dvProfile = 7
    core.setProperty("width", "3840")
    core.setProperty("height", "2160")
    // Profile 7 at 3840x2160 keeps Dolby Vision on and selects fel-to-bl as the profile-7 mode.
    MpvVideoSetup(core, "DV", 2).run()
    assertEquals("yes", core.getProperty("dolby-vision"))
    assertEquals("fel-to-bl", core.getProperty("dv-p7-mode"))
    // The decoder scan is made once a process: a test that needs it scans again.
    ReflectionHelpers.setField(DoviBridge.nativeDecoders, "done", false)
    // After a rescan that finds no matching decoder, profile 5 turns Dolby Vision off.
    core.dvProfile = 5
    MpvVideoSetup(core, "DV", 2).run()
    assertEquals("no", core.getProperty("dolby-vision"))
    // Decoder options are trimmed before they are set, and blank input clears them to an empty
    // string.
    MpvVideoSetup(core, " threads=4 ", 3).run()
    assertEquals("threads=4", core.getProperty("vd-lavc-o"))
    MpvVideoSetup(core, "  ", 3).run()
    assertEquals("", core.getProperty("vd-lavc-o"))
  }

  @Test
  fun aProfile5DecoderFoundByTheScanKeepsDolbyVisionOn() = runBlocking {
    // With this decoder registered before the rescan, profile 5 keeps Dolby Vision on, unlike the
    // same case without it.
    ShadowMediaCodecList.addCodec(RenderersAndCodecsTest.decoder("c2.dolby.dv.decoder", "video/dolby-vision", true, 0x20, 64))
    ReflectionHelpers.setField(DoviBridge.nativeDecoders, "done", false)
    core.dvProfile = 5
    MpvVideoSetup(core, "DV", 2).run()
    assertEquals("yes", core.getProperty("dolby-vision"))
  }

  @Test
  fun theVideoRectIsSetForTheCurrentTokenOnly() = runBlocking {
    // Only the token held in activeToken may write the rect: a different token's rect is ignored,
    // and with no player attached the call leaves the active token in place.
    val token = VideoToken(Rect(0, 0, 1280, 720))
    core.activeToken.set(token)
    VideoRectApplier(core, token, player, RectSource(token.rect)).apply(this)
    assertEquals("0,0,1280,720", core.getProperty("vo-mediacodec-video-rect"))
    VideoRectApplier(core, VideoToken(Rect(0, 0, 10, 10)), player, RectSource(Rect(0, 0, 10, 10))).apply(this)
    assertEquals("0,0,1280,720", core.getProperty("vo-mediacodec-video-rect"))
    core.player = null
    VideoRectApplier(core, token, player, RectSource(token.rect)).apply(this)
    assertEquals(token, core.activeToken.get())
  }

  @Test
  fun cacheStatsTakeTheLargerRateAndTheLimitsOnAFullScan() = runBlocking {
    core.setProperty("demuxer-cache-state", "{\"fw-bytes\": 8000000, \"total-bytes\": 9000000}")
    core.setProperty("demuxer-cache-duration", "4.0")
    core.setProperty("file-size", "1000000")
    // The expected rate of 2,000,000 is fw-bytes 8,000,000 divided by the 4.0 s cache duration;
    // without a full scan the range stays null.
    assertEquals(CacheStats(2_000_000, null), DemuxerCacheReader(core, false).read())
    // Only a full scan reads demuxer-max-bytes and demuxer-max-back-bytes into the range.
    core.setProperty("demuxer-max-bytes", "150000000")
    core.setProperty("demuxer-max-back-bytes", "50000000")
    assertEquals(CacheRange(150_000_000, 50_000_000), DemuxerCacheReader(core, true).read().range)
    core.player = null
    // With no player the full scan yields a zero rate and no range, and parsing an empty JSON
    // object gives null.
    assertEquals(CacheStats(0, null), DemuxerCacheReader(core, true).read())
    assertNull(MpvPlayerCore.parse("{}"))
  }

  @Test
  fun theCallQueueRunsOneCallAtATimeAndATimeoutFailsTheRest() = runBlocking {
    val failures = mutableListOf<Any?>()
    val queue = CallQueue({ failures.add(it) }, 1)
    val running = AtomicInteger()
    var overlapped = false
    // Three concurrent submits each raise running, and overlapped would record two bodies running
    // at once; the results come back in index order because awaitAll keeps the order of the async
    // list.
    val results =
      (1..3).map { i ->
        async(Dispatchers.Default) {
          queue.submit("call $i") {
            if (running.incrementAndGet() > 1) overlapped = true
            delay(20)
            running.decrementAndGet()
            i * 10
          }
        }
      }.awaitAll()
    assertEquals(listOf(10, 20, 30), results)
    assertFalse(overlapped)

    // Undispatched, each submit is queued before the next one starts.
    val stuck = async(Dispatchers.Default, CoroutineStart.UNDISPATCHED) { runCatching { queue.submit("stuck") { delay(60_000) } } }
    val waiting = async(Dispatchers.Default, CoroutineStart.UNDISPATCHED) { runCatching { queue.submit("next") { 1 } } }
    // A body that outlives the queue's timeout fails with TimeoutException, and so do the call
    // queued behind it and a later submit; the failure callback still fires only once for all
    // three.
    assertTrue(stuck.await().exceptionOrNull() is TimeoutException)
    assertTrue(waiting.await().exceptionOrNull() is TimeoutException)
    assertTrue(runCatching { queue.submit("after") { 1 } }.exceptionOrNull() is TimeoutException)
    assertEquals(1, failures.size)
  }

  @Test
  fun aFailedPauseRestoresTheStateItReplacedAndAnUnreadyCoreRefusesResume() {
    core.initialized = true
    // requestPause reports through a callback, so a blocking queue lets take wait for each result.
    val outcomes = java.util.concurrent.LinkedBlockingQueue<Result<*>>()
    core.requestPause(true) { outcomes.add(it as Result<*>) }
    assertTrue(outcomes.take().isSuccess)
    assertTrue(core.publicPaused)
    player.close()
    // After the player is closed, resuming fails, and the core keeps pendingPause true and still
    // reports paused, leaving the earlier pause in place.
    core.requestPause(false) { outcomes.add(it as Result<*>) }
    assertTrue(outcomes.take().isFailure)
    assertEquals(true, core.pendingPause)
    assertTrue(core.publicPaused)

    val snapshot = CoreSnapshot(core.focusGeneration, null, null)
    // Submitted after the player was closed, the action's callback receives a
    // CancellationException rather than a result.
    PlayerActionTask(core, ResultCallback2 { outcomes.add(it as Result<*>) }, snapshot, 1).get()
    assertTrue(outcomes.take().exceptionOrNull() is java.util.concurrent.CancellationException)
  }

  @Test
  fun autoResumeSkipsAStaleRequestAndResumesTheCurrentOne() = runBlocking {
    player.setPaused(true)
    // Only a request stamped with the core's current resumeStamp unpauses the player: stamp 1 is
    // stale against 2.
    core.resumeStamp = 2
    MpvAutoResumeTask(1, core, player, "surface").invoke(this)
    assertEquals(true, player.isPaused())
    MpvAutoResumeTask(2, core, player, "surface").invoke(this)
    assertEquals(false, player.isPaused())
  }

  @Test
  fun aHookWhoseHandlerOverrunsIsContinuedAfterItsLimit() = runBlocking {
    // The handler would sleep for a minute, yet the hook is expected to be continued within 4.5 s
    // of wall time, with nothing left in the event queue for request 1 and the position still at
    // zero.
    core.handler = { delay(60_000); null }
    player.command("loadfile", "https://cdn.example/a.mkv")
    val started = System.nanoTime()
    HookDispatchCoroutine("on_preloaded", core, player, 1).run(this)
    assertFalse(player.eventQueue.contains(1))
    assertEquals("0.000000", player.getProperty("time-pos"))
    assertTrue(System.nanoTime() - started < 4_500_000_000L)
  }

  @Test
  fun theTrimmedBudgetGrowsBackStepByStepWhileMemoryIsHealthy() = runTest {
    // One MiB in bytes.
    val mib = 1_048_576L
    // 4096 MiB available against a 256 MiB threshold is read as healthy memory.
    val memory = ActivityManager.MemoryInfo().apply { availMem = 4096 * mib; threshold = 256 * mib }
    val activityManager = RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    shadowOf(activityManager).setMemoryInfo(memory)
    core.demuxerBudget = CacheRange(32 * mib, 8 * mib)
    core.demuxerBudgetCeiling = CacheRange(96 * mib, 24 * mib)
    core.lastBudgetChangeAt = SystemClock.elapsedRealtime() - 60_000
    core.budgetWatchActive = true
    // With the last change 60 s back, one run of task 6 brings the 32/8 MiB budget up to the 96/24
    // MiB ceiling.
    PlayerBackgroundTask(6, core).run()
    assertEquals(core.demuxerBudgetCeiling, core.demuxerBudget)

    memory.lowMemory = true
    core.demuxerBudget = CacheRange(32 * mib, 8 * mib)
    // Under low memory the budget holds at 32/8 MiB through two minutes of virtual time.
    val watch = launch { PlayerBackgroundTask(6, core).run() }
    advanceTimeBy(120_000)
    assertEquals(CacheRange(32 * mib, 8 * mib), core.demuxerBudget)
    watch.cancel()
  }

  @Test
  fun trimLevelsMapToBudgets() {
    // Level 0 gives no budget, and a zero size at level 15 maps to the first step; 1,000,000 at
    // level 10 gives 30,000,000, and mode 1 at level 15 gives 4 MiB, each with a back budget of a
    // quarter of it.
    assertNull(CacheRange.computeRange(0, 1_000_000, 0))
    assertEquals(MemoryInfo.steps[0], CacheRange.computeRange(0, 0, 15))
    assertEquals(CacheRange(30_000_000, 7_500_000), CacheRange.computeRange(0, 1_000_000, 10))
    assertEquals(CacheRange(4_194_304, 1_048_576), CacheRange.computeRange(1, 10_000, 15))
  }
}
