/*
 * Tests the engine-backed playback path behind the vyse/player channel: opening URLs, the property
 * and event stream sent back, stall recovery, error handling and fallback to mpv, audio settings,
 * subtitles and resize. Each test opens a URL through the channel, takes the plugin's new
 * `PlayerCore`, and drives its engine player or listener directly. It then advances the main
 * looper's virtual clock with `idle` so that posted work and timers run. Results are read from the
 * accumulated event list, which `named`, `property` and `logged` filter by event name, property
 * name or log text.
 */
package com.sellafen.vyse_tv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;

import unnamed.ChannelCall;
import unnamed.HttpStatusException;
import unnamed.JsonMessageCodec;
import unnamed.JsonMethodCodec;
import unnamed.MediaFormat2;
import unnamed.MessageRelay;
import unnamed.PlaybackError;
import unnamed.PlaybackParameters;
import unnamed.PlayerCore;
import unnamed.PlayerEngine;
import unnamed.PlayerRef;
import unnamed.PlayerSession;
import unnamed.SourceReadException;
import unnamed.TrackEntry;
import unnamed.TrackGroup;
import unnamed.TrackGroupList;
import unnamed.TrackInfo;
import unnamed.VideoParams;

@RunWith(RobolectricTestRunner.class)
public class PlayerPluginTest {
    private MainActivity activity;
    private MessageRelay relay;
    /**
     * Collects every event map in arrival order across all opens in a test, so later assertions
     * index past events of earlier sessions.
     */
    private final List<Map<?, ?>> events = new ArrayList<>();

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        relay = activity.host.engine.dartRunner.messenger;
        // Each events-channel message decodes to a list whose first element is the event map; null
        // messages are skipped.
        relay.dartSide = (channel, message, reply) -> {
            if (PlayerRef.EVENTS_CHANNEL.equals(channel) && message != null) {
                events.add((Map<?, ?>) ((List<?>) JsonMessageCodec.INSTANCE.decodeMessage(message)).get(0));
            }
        };
        // The `listen` call starts the event stream before any test runs.
        call(PlayerRef.EVENTS_CHANNEL, "listen", null);
    }

    /**
     * The reply fills in only when the plugin answers, which may need the main looper to run
     * first.
     */
    private MainActivityTest.Reply call(String channel, String method, Object arguments) {
        MainActivityTest.Reply reply = new MainActivityTest.Reply();
        relay.deliver(channel, JsonMethodCodec.encodeMethodCall(new ChannelCall(method, arguments)),
                bytes -> JsonMethodCodec.decodeEnvelope(bytes, reply));
        return reply;
    }

    /** Opens the URL; the engine is ready once the main looper runs. */
    private PlayerCore open(String url, String fallbackUrl, long startMs) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("url", url);
        arguments.put("fallbackUrl", fallbackUrl);
        arguments.put("startMs", startMs);
        call(PlayerRef.CHANNEL, "open", arguments);
        // The plugin creates a fresh core for each open, so callers take `core` right after the
        // call to get the one for this URL.
        return plugin().core;
    }

    private PlayerRef plugin() {
        return (PlayerRef) activity.host.engine.pluginRegistry.pluginsByClass.get(PlayerRef.class);
    }

    private static void idle(long ms) {
        // Runs the main looper and moves its clock forward by `ms`, so delayed tasks such as
        // watchdogs and stall checks fire. `idle(0)` runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private List<Map<?, ?>> named(String event) {
        List<Map<?, ?>> found = new ArrayList<>();
        for (Map<?, ?> e : events) {
            if (event.equals(e.get("event"))) {
                found.add(e);
            }
        }
        return found;
    }

    /**
     * Returns the history of values for one property name, in the order the changes were sent.
     */
    private List<Object> property(String name) {
        List<Object> values = new ArrayList<>();
        for (Map<?, ?> e : named("property-change")) {
            if (name.equals(e.get("name"))) {
                values.add(e.get("value"));
            }
        }
        return values;
    }

    private boolean logged(String text) {
        for (Map<?, ?> e : named("log-message")) {
            if (String.valueOf(e.get("text")).contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static PlaybackError error(int code, String message, Exception cause, String mimeType) {
        // The format is built only when a MIME type is given; otherwise the error carries no
        // format.
        return new PlaybackError(code, message, cause, mimeType == null ? null : new MediaFormat2("0", null, mimeType, null));
    }

    @Test
    public void openedUrlPlaysUntilTheEndWithMpvStyleProperties() {
        PlayerCore core = open("https://cdn.example/movie.mkv", null, 0);
        // A two-second duration lets `idle(2500)` below run past the end.
        core.exoPlayer.durationMs = 2000;
        idle(0);
        // The property goes true and then false: the session reports waiting for the cache before
        // it starts playing.
        assertEquals(List.of(true, false), property("paused-for-cache"));
        assertEquals(List.of(false), property("pause"));
        assertEquals(List.of("c2.android.avc.decoder"), property("hwdec-current"));
        assertEquals(1, named("playback-restart").size());
        // The flags equal themselves OR'd with `FLAG_KEEP_SCREEN_ON` only when that bit is already
        // set.
        assertTrue(activity.getWindow().getAttributes().flags == (activity.getWindow().getAttributes().flags
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));

        idle(2500);
        assertEquals(List.of(false, true), property("eof-reached"));
        assertEquals("eof", named("end-file").get(0).get("reason"));
    }

    @Test
    public void eventsOfAnEarlierSessionAreDropped() {
        PlayerCore core = open("https://cdn.example/a.mkv", null, 0);
        idle(0);
        open("https://cdn.example/b.mkv", null, 0);
        idle(0);
        // After two opens the current session is 2. Events tagged with the earlier session 1, or
        // with no session, must produce no `end-file`.
        core.listener.onPlaybackStateChanged(new PlayerSession(1), 4);
        core.listener.onPlaybackStateChanged(new PlayerSession(null), 4);
        assertTrue(named("end-file").isEmpty());
        core.listener.onPlaybackStateChanged(new PlayerSession(2), 4);
        assertEquals(1, named("end-file").size());
    }

    @Test
    public void aPositionLostWhileLoadingIsRestored() {
        PlayerCore core = open("https://cdn.example/a.mkv", null, 60_000);
        // Forcing the position to 0 while a 60000 ms start is expected makes the core log the
        // loss, seek back to at least 60000, and clear `expectedPosition` to 0.
        core.exoPlayer.playbackState.position = 0;
        idle(0);
        assertTrue(logged("Position lost (at 0ms, expected 60000ms)"));
        assertTrue(core.exoPlayer.getPosition() >= 60_000);
        assertEquals(0, core.expectedPosition);
    }

    @Test
    public void aResumeWithoutFramesIsRecoveredUntilTheCap() {
        PlayerCore core = open("https://cdn.example/a.mkv", null, 0);
        idle(1000);
        core.exoPlayer.setPlayWhenReady(false);
        // A frame rate of 2 and speed 0 mean no frame follows the resume. The log shows that these
        // settings give an 8000 ms stall window.
        core.decoderFormat.frameRate = 2;
        core.exoPlayer.setPlaybackParameters(new PlaybackParameters(0f));
        core.exoPlayer.setPlayWhenReady(true);
        assertTrue(logged("windowMs=8000"));
        idle(8000);
        assertEquals(1, core.recoveryCount);
        assertTrue(logged("No frame in 8000ms after resuming"));

        // With the count at the cap of 5, a new resume schedules no stall check and logs that the
        // cap is reached.
        core.recoveryCount = 5;
        core.exoPlayer.setPlayWhenReady(false);
        core.exoPlayer.setPlayWhenReady(true);
        assertNull(core.pendingStallCheck);
        assertTrue(logged("Recovery cap reached (5)"));
    }

    @Test
    public void aVideoThatShowsNoFrameIsRetried() {
        PlayerCore core = open("https://cdn.example/a.mkv", null, 0);
        idle(0);
        // With output stalled, the 1000 ms resume-stall check recovers first and the 8000 ms
        // watchdog adds a second recovery, so the count is 2 after 9000 ms.
        core.exoPlayer.outputStalled = true;
        idle(9000);
        // The resume-stall check recovers first; the watchdog then retries.
        assertTrue(logged("No frame in 1000ms after resuming"));
        assertTrue(logged("No frame rendered in 8000ms"));
        assertEquals(2, core.recoveryCount);
    }

    @Test
    public void aHungDecoderFallsBackThenRetriesThenReportsTheError() {
        PlayerCore core = open("https://cdn.example/a.mkv", "mpv://a.mkv", 0);
        core.exoPlayer.outputStalled = true;
        idle(7000);
        // With a fallback URL present, the hang produces a `fallback` event that names the
        // decoder, within 7000 ms.
        Map<?, ?> fallback = named("fallback").get(0);
        assertEquals("mpv://a.mkv", fallback.get("url"));
        assertEquals("decoder hang: c2.android.avc.decoder", fallback.get("message"));

        core = open("https://cdn.example/a.mkv", "mpv://a.mkv", 0);
        core.exoPlayer.outputStalled = true;
        // Recovery is capped and fallback is already used, so the hang is reported instead. It
        // becomes the second `fallback` event, with a category and a summary.
        core.recoveryCount = 5;
        core.fallbackAttempted = true;
        core.exoPlayer.setPlayWhenReady(true);
        idle(7000);
        Map<?, ?> reported = named("fallback").get(1);
        assertEquals("video", reported.get("category"));
        assertTrue(String.valueOf(reported.get("summary")).startsWith("Decoder hang: c2.android.avc.decoder took"));
    }

    @Test
    public void engineErrorsFallBackFailOrEndTheFile() {
        PlayerCore core = open("https://cdn.example/a.mkv", "mpv://a.mkv", 0);
        core.exoPlayer.outputStalled = true;
        idle(0);
        // Error 4001 with a video format falls back to mpv, and the decoder error code appears in
        // the message.
        core.exoPlayer.fail(error(4001, "init", null, "video/hevc"));
        assertEquals("decoder error 4001", named("fallback").get(0).get("message"));

        open("https://cdn.example/a.mkv", null, 0);
        idle(0);
        // Without a fallback URL, errors end the file. The HTTP status comes from the cause when
        // it carries one, as with 404, and from the message text "Response code: 500" when it does
        // not.
        core.exoPlayer.fail(error(2004, "Source error", new HttpStatusException(404), null));
        assertEquals("server-http-404", named("end-file").get(0).get("code"));
        core.exoPlayer.fail(error(2004, "Response code: 500", null, null));
        assertEquals("server-http-500", named("end-file").get(1).get("code"));
        // A null message is reported as "Unknown error".
        core.exoPlayer.fail(error(3001, null, null, null));
        assertEquals("Unknown error", named("end-file").get(2).get("error"));
    }

    @Test
    public void aReadErrorAtTheEndIsTheEndOfTheFile() {
        PlayerCore core = open("https://cdn.example/a.mkv", null, 0);
        idle(0);
        core.durationUs = 5000;
        core.maxEndPosition = 5000;
        // The last frame is six seconds old and the end position reaches the duration, so the read
        // error counts as the end of the file: `eof`, a final `time-pos` of 5.0, and a pause.
        core.lastFrameMs = ShadowSystem.currentTimeMillis() - 6000;
        core.exoPlayer.fail(error(2008, "read", new SourceReadException(3, "end"), null));
        assertEquals("eof", named("end-file").get(0).get("reason"));
        List<Object> timePos = property("time-pos");
        assertEquals(5.0, ((Number) timePos.get(timePos.size() - 1)).doubleValue(), 0);
        assertEquals(true, property("pause").get(property("pause").size() - 1));

        // With a frame just rendered, the same error is logged as coming before the end instead.
        core.lastFrameMs = ShadowSystem.currentTimeMillis();
        core.exoPlayer.fail(error(2008, "read", new SourceReadException(3, "end"), null));
        assertTrue(logged("but the file is not finished"));
    }

    @Test
    public void aPassthroughAudioErrorRestartsWithoutPassthrough() {
        PlayerCore core = open("https://cdn.example/a.mkv", "mpv://a.mkv", 0);
        idle(0);
        core.audioPassthroughEnabled = true;
        // The first passthrough audio error turns passthrough off and restarts without a fallback.
        // A repeat of the error then falls back with category `audio`.
        core.exoPlayer.fail(error(5001, "AudioTrack init failed", null, "audio/eac3"));
        assertFalse(core.audioPassthroughEnabled);
        assertTrue(named("fallback").isEmpty());
        idle(0);
        core.exoPlayer.fail(error(5001, "AudioTrack init failed", null, "audio/eac3"));
        assertEquals("audio", named("fallback").get(0).get("category"));
    }

    @Test
    public void unsupportedTracksFallBackByKind() {
        PlayerCore core = open("https://cdn.example/a.mkv", "mpv://a.mkv", 0);
        idle(0);
        PlayerSession session = new PlayerSession(core.sessionId);
        TrackGroupList video = new TrackGroupList();
        // A video group marked unplayable triggers a `video` fallback whose message includes the
        // format's label.
        video.add(new TrackEntry(new TrackGroup(2, new MediaFormat2("0", "HEVC Main 10", "video/hevc", null)),
                new int[] {1}, new boolean[] {false}));
        core.listener.onTracksUnsupported(session, new TrackInfo(video));
        Map<?, ?> fallback = named("fallback").get(0);
        assertEquals("video", fallback.get("category"));
        assertEquals("Video track present but no decoder available (HEVC Main 10)", fallback.get("message"));

        TrackGroupList audio = new TrackGroupList();
        // An audio format with no label is shown as "?" in the message.
        audio.add(new TrackEntry(new TrackGroup(1, new MediaFormat2("1", null, "audio/true-hd", null)),
                new int[] {1}, new boolean[] {true}));
        core.listener.onTracksUnsupported(session, new TrackInfo(audio));
        assertEquals("Audio track present but no decoder available (?)", named("fallback").get(1).get("message"));
        // Once this ac3 group is present, no further fallback is sent: the count stays at 2.
        audio.add(new TrackEntry(new TrackGroup(1, new MediaFormat2("2", null, "audio/ac3", null)),
                new int[] {4}, new boolean[] {false}));
        core.listener.onTracksUnsupported(session, new TrackInfo(audio));
        assertEquals(2, named("fallback").size());
    }

    @Test
    public void decodedPcmTurnsTunnelingOffUntilPassthroughOutput() {
        PlayerCore core = open("https://cdn.example/a.mkv", null, 0);
        idle(0);
        PlayerSession session = new PlayerSession(core.sessionId);
        core.listener.onAudioInputFormatChanged(session, new MediaFormat2("1", null, "audio/ac3", null));
        // Decoded PCM that starts with tunneling on forces tunneling off. A later track
        // initialized with the other output type clears the force and turns tunneling back on.
        core.listener.onAudioTrackInitialized(session, new VideoParams(2, 48000, 0x3f, true, 24576));
        assertTrue(core.tunnelingForced);
        assertFalse(core.tunneling);
        assertTrue(logged("Decoded audio/ac3 PCM initialized with tunneling=true; forcing tunneling off"));
        core.listener.onAudioTrackInitialized(session, new VideoParams(5, 48000, 0x3f, true, 24576));
        assertFalse(core.tunnelingForced);
        assertTrue(core.tunneling);
    }

    @Test
    public void audioPrefsReconfigureInPlaceOrRestart() {
        PlayerCore core = open("https://cdn.example/a.mkv", null, 0);
        idle(0);
        PlayerSession session = new PlayerSession(core.sessionId);
        core.listener.onAudioInputFormatChanged(session, new MediaFormat2("1", null, "audio/eac3", null));
        // The audio output is set up before the passthrough change, so that change can be applied
        // to it.
        core.listener.onAudioTrackInitialized(session, new VideoParams(6, 48000, 0x3f, false, 24576));
        Map<String, Object> on = new HashMap<>();
        on.put("enabled", true);
        MainActivityTest.Reply reply = call(PlayerRef.CHANNEL, "setAudioPassthrough", on);
        idle(0);
        assertEquals(true, reply.value);
        assertTrue(core.audioPassthroughEnabled);
        // Turning passthrough on reconfigures the audio in place, once, and sends an
        // `audio-settings` event.
        assertEquals(1, core.audioReconfigurations);
        assertEquals(true, named("audio-settings").get(0).get("audioPassthrough"));

        int session2 = core.sessionId;
        call(PlayerRef.CHANNEL, "setLoudnessNormalization", on);
        idle(0);
        assertTrue(core.normalizer.enabled);
        // Loudness normalization needs a restart instead: the session id grows by one.
        assertEquals(session2 + 1, core.sessionId);
    }

    @Test
    public void playPauseStatsAndStop() {
        PlayerCore core = open("https://cdn.example/a.mkv", null, 0);
        idle(0);
        call(PlayerRef.CHANNEL, "pause", null);
        idle(0);
        assertEquals(List.of(false, true), property("pause"));
        call(PlayerRef.CHANNEL, "play", null);
        idle(0);
        assertEquals(List.of(false, true, false), property("pause"));

        MainActivityTest.Reply stats = call(PlayerRef.CHANNEL, "stats", null);
        idle(0);
        assertEquals("exoplayer", ((Map<?, ?>) stats.value).get("playerType"));
        // The first open in a test gets session id 1.
        assertEquals(1, ((Map<?, ?>) stats.value).get("sessionId"));

        call(PlayerRef.CHANNEL, "stop", null);
        idle(0);
        assertTrue(logged("idle"));
        assertFalse(core.visible);
        // Stop clears the keep-screen-on bit that playback set.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // With mpv marked active, stats answer only with the player type.
        plugin().isMpv = true;
        MainActivityTest.Reply mpvStats = call(PlayerRef.CHANNEL, "stats", null);
        idle(0);
        assertEquals(Map.of("playerType", "mpv"), mpvStats.value);
    }

    @Test
    public void aSideLoadedAssFileIsParsedAndRendered() throws Exception {
        // A one-line ASS script showing "Hi" from 0 to 5 seconds, written to a temporary file and
        // passed as `subtitlePath`.
        java.io.File script = java.io.File.createTempFile("subs", ".ass");
        script.deleteOnExit();
        java.nio.file.Files.writeString(script.toPath(),
                "[Events]\nDialogue: 0,0:00:00.00,0:00:05.00,Default,,0,0,0,,Hi\n");
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("url", "https://cdn.example/a.mkv");
        arguments.put("subtitlePath", script.getPath());
        call(PlayerRef.CHANNEL, "open", arguments);
        PlayerCore core = plugin().core;
        idle(0);
        assertEquals(1, core.assHandler.tracks.size());
        assertTrue(logged("Rendering ASS subtitles"));
        unnamed.AssRenderThread renderThread = core.subtitleRenderer.slotManager.renderThread;
        // The ASS renderer has its own looper thread, which must be idled before its frame can be
        // checked.
        shadowOf(renderThread.getLooper()).idle();
        assertFalse(renderThread.scheduler.currentFrame.blank);

        // A restart loads the file again.
        core.assHandler.tracks.clear();
        // `tracks` was cleared first, so a track count of 1 again shows that the restart reloaded
        // the file.
        core.restartPlayback("test", false);
        idle(0);
        assertEquals(1, core.assHandler.tracks.size());
    }

    @Test
    public void speedIsClampedAndSeekGoesToTheEngine() {
        PlayerCore core = open("https://cdn.example/a.mkv", null, 0);
        idle(0);
        // Speed is clamped to the range 0.5 to 2: 3.0 becomes 2 and 0.1 becomes 0.5.
        call(PlayerRef.CHANNEL, "setSpeed", Map.of("speed", 3.0));
        idle(0);
        assertEquals(2f, core.exoPlayer.getPlaybackParameters().speed, 0f);
        call(PlayerRef.CHANNEL, "setSpeed", Map.of("speed", 0.1));
        idle(0);
        assertEquals("[2, 0.5]", property("speed").toString());
        MainActivityTest.Reply seek = call(PlayerRef.CHANNEL, "seek", Map.of("positionMs", 42000));
        idle(0);
        assertEquals("success", seek.kind);
        assertEquals(42000, core.exoPlayer.getPosition());
    }

    @Test
    public void theResizeModeInsetsTheSubtitlesToTheVideo() throws Exception {
        java.io.File script = java.io.File.createTempFile("subs", ".ass");
        script.deleteOnExit();
        java.nio.file.Files.writeString(script.toPath(), "[Events]\nDialogue: 0,0:00:00.00,0:00:05.00,Default,,0,0,0,,Hi\n");
        // Lays out the host view as a 1000 by 1000 square so the insets are predictable.
        activity.findViewById(unnamed.HostActivity.HOST_VIEW_ID).layout(0, 0, 1000, 1000);
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("url", "https://cdn.example/a.mkv");
        arguments.put("subtitlePath", script.getPath());
        call(PlayerRef.CHANNEL, "open", arguments);
        PlayerCore core = plugin().core;
        idle(0);
        // 16:9 fitted into a square: bars above and below, odd pixels at the bottom.
        assertArrayEquals(new int[] {218, 219, 0, 0}, core.subtitleRenderer.renderHost.insets);

        call(PlayerRef.CHANNEL, "setResizeMode", Map.of("mode", 1));
        idle(0);
        assertEquals(4, core.resizeController.getResizeMode());
        // Mode 1 fills the square: 1000 × 16 / 9 ≈ 1778 columns of video, so the 778 extra columns
        // become −389 on each side.
        assertArrayEquals(new int[] {0, 0, -389, -389}, core.subtitleRenderer.renderHost.insets);
        // Mode 9 maps to resize mode 3 and leaves no insets.
        call(PlayerRef.CHANNEL, "setResizeMode", Map.of("mode", 9));
        idle(0);
        assertEquals(3, core.resizeController.getResizeMode());
        assertArrayEquals(new int[] {0, 0, 0, 0}, core.subtitleRenderer.renderHost.insets);
    }

    @Test
    public void theEngineReportsItsFormatQueueAndFirstFrameAndHoldsAWakeLockWhilePlaying() {
        PlayerCore core = open("https://cdn.example/a.mkv", null, 0);
        // Play is requested before the looper runs, so first frame and wake lock come in the same
        // pass.
        core.exoPlayer.setPlayWhenReady(true);
        idle(0);
        assertEquals("audio/mp4a-latm", core.exoPlayer.currentFormat.mimeType);
        assertTrue(core.exoPlayer.analyticsCollector.configBuilder.current == core.exoPlayer.session);
        assertTrue(core.firstFrameRendered);
        assertEquals(26, core.exoPlayer.listeners.lastEvent);
        android.os.PowerManager.WakeLock lock = org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        core.exoPlayer.setPlayWhenReady(false);
        // Polls until the lock is released, because release may not happen within a single looper
        // pass.
        MpvSessionTest.await(() -> !lock.isHeld());
    }
}
