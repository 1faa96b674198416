package unnamed

import android.graphics.Rect
import com.beldevex.mpv.MpvPlayer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MpvCoreTest {
  private val core = MpvPlayerCore()
  private lateinit var player: MpvPlayer

  @Before
  fun attachPlayer() {
    val handle = MpvPlayer.create(RuntimeEnvironment.getApplication())
    player = MpvPlayer(handle) {}
    MpvPlayer.players[handle] = player
    core.player = player
  }

  @Test
  fun configAppliesOnlyToTheCurrentFileAndDefersUnforcedOverrides() = runBlocking {
    ConfigApplyTask(null, core, "volume", "50", null, PlayerFlags()).run()
    assertEquals("50", core.getProperty("volume"))
    core.fileGeneration = 2
    ConfigApplyTask(FileState(1), core, "volume", "60", true, PlayerFlags()).run()
    assertEquals("50", core.getProperty("volume"))
    core.deferOverrides = true
    val flags = PlayerFlags()
    ConfigApplyTask(FileState(2), core, "volume", "70", false, flags).run()
    assertTrue(flags.deferred)
    assertEquals("50", core.getProperty("volume"))
    ConfigApplyTask(FileState(2), core, "volume", "80", null, flags).run()
    assertEquals("80", core.getProperty("volume"))
  }

  @Test
  fun pinsMarkWhatTheUserConfigured() = runBlocking {
    PropertyPinTask(0, core, "framedrop", "vo").run()
    assertTrue(core.framedropPinned)
    assertFalse(core.optionPins.pinned)
    PropertyPinTask(0, core, "hwdec", "no").run()
    assertTrue(core.optionPins.pinned)
    PropertyPinTask(1, core, "59.94", "display mode").run()
    assertEquals("59.94", core.getProperty("display-fps-override"))
    assertEquals("59.94", core.displayFpsOverride)
  }

  @Test
  fun videoSetupAppliesHdrDolbyVisionAndDecoderOptions() = runBlocking {
    MpvVideoSetup(core, "rgba16f", 0).run()
    assertEquals("bt2020-pq", core.getProperty("android-surface-colorspace"))
    assertEquals("rgba16f", core.getProperty("egl-output-format"))
    assertEquals("rgba16f", MpvVideoSetup(core, "egl-output-format", 1).run())
    core.dvProfile = 7
    core.setProperty("width", "3840")
    core.setProperty("height", "2160")
    MpvVideoSetup(core, "DV", 2).run()
    assertEquals("yes", core.getProperty("dolby-vision"))
    assertEquals("fel-to-bl", core.getProperty("dv-p7-mode"))
    core.dvProfile = 5
    MpvVideoSetup(core, "DV", 2).run()
    assertEquals("no", core.getProperty("dolby-vision"))
    MpvVideoSetup(core, " threads=4 ", 3).run()
    assertEquals("threads=4", core.getProperty("vd-lavc-o"))
    MpvVideoSetup(core, "  ", 3).run()
    assertEquals("", core.getProperty("vd-lavc-o"))
  }

  @Test
  fun theVideoRectIsSetForTheCurrentTokenOnly() = runBlocking {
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
    assertEquals(CacheStats(2_000_000, null), DemuxerCacheReader(core, false).read())
    core.setProperty("demuxer-max-bytes", "150000000")
    core.setProperty("demuxer-max-back-bytes", "50000000")
    assertEquals(CacheRange(150_000_000, 50_000_000), DemuxerCacheReader(core, true).read().range)
    core.player = null
    assertEquals(CacheStats(0, null), DemuxerCacheReader(core, true).read())
    assertNull(MpvPlayerCore.parse("{}"))
  }
}
