package com.sellafen.vyse_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ChannelCall;
import unnamed.JsonMessageCodec;
import unnamed.JsonMethodCodec;
import unnamed.MessageRelay;
import unnamed.MpvPlayerCore;
import unnamed.PlayerRef;

/** The mpv session as Dart drives it on vyse/player, with libmpv's stand-in behind it. */
@RunWith(RobolectricTestRunner.class)
public class MpvSessionTest {
    private MainActivity activity;
    private MessageRelay relay;
    /**
     * Holds every event map decoded from the events channel, in arrival order. It is filled by the
     * relay callback installed in `launch`.
     */
    private final List<Map<?, ?>> events = new ArrayList<>();

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        relay = activity.host.engine.dartRunner.messenger;
        // Every message sent towards Dart passes through this callback. Only events-channel
        // messages are kept: each arrives as a list whose first element is the event map, and null
        // messages are skipped.
        relay.dartSide = (channel, message, reply) -> {
            if (PlayerRef.EVENTS_CHANNEL.equals(channel) && message != null) {
                events.add((Map<?, ?>) ((List<?>) JsonMessageCodec.INSTANCE.decodeMessage(message)).get(0));
            }
        };
        // Subscribing with `listen` is what makes the plugin start posting events, so this runs
        // before any test body.
        call("listen", null, PlayerRef.EVENTS_CHANNEL);
    }

    /**
     * Sends without waiting: `reply.kind` stays null until the decoded envelope arrives. Callers
     * that need to overlap the call with other work use this form directly.
     */
    private MainActivityTest.Reply call(String method, Map<String, Object> arguments, String channel) {
        MainActivityTest.Reply reply = new MainActivityTest.Reply();
        relay.deliver(channel, JsonMethodCodec.encodeMethodCall(new ChannelCall(method, arguments)),
                bytes -> JsonMethodCodec.decodeEnvelope(bytes, reply));
        return reply;
    }

    /** Calls vyse/player and waits for the answer. */
    private MainActivityTest.Reply call(String method, Object... keysAndValues) {
        // Arguments arrive as alternating key and value. `call("init")` therefore sends an empty
        // map, and an odd count throws on the missing value.
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        MainActivityTest.Reply reply = call(method, arguments, PlayerRef.CHANNEL);
        await(() -> reply.kind != null);
        return reply;
    }

    /** Runs the main looper until the condition holds; the core works on its own threads. */
    static void await(BooleanSupplier condition) {
        // The deadline is ten seconds, written in nanoseconds.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            // Idling the main looper lets work that the core's threads posted back to the main
            // thread run. The short sleep then gives those threads time to make progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private PlayerRef plugin() {
        return (PlayerRef) activity.host.engine.pluginRegistry.pluginsByClass.get(PlayerRef.class);
    }

    private List<Map<?, ?>> named(String event) {
        List<Map<?, ?>> found = new ArrayList<>();
        // The scan runs over a copy, so an event added while it runs cannot disturb the loop.
        for (Map<?, ?> e : new ArrayList<>(events)) {
            if (event.equals(e.get("event"))) {
                found.add(e);
            }
        }
        return found;
    }

    private MpvPlayerCore started() {
        // Token 7 marks this caller as the owner of the mpv core. The dispose test relies on it:
        // token 8 is ignored and token 7 closes the core.
        assertEquals(true, call("init", "token", 7).value);
        return plugin().mpv;
    }

    @Test
    public void anMpvUrlLoadsThroughThePreloadHookAndPlays() {
        MpvPlayerCore core = started();
        MainActivityTest.Reply opened = call("open", "url", "mpv://https://cdn.example/a.mkv", "startMs", 12000);
        assertEquals("success", opened.kind);
        Map<?, ?> state = (Map<?, ?>) opened.value;
        assertEquals("https://cdn.example/a.mkv", state.get("path"));
        assertEquals("12.000", core.getProperty("start"));
        assertEquals("vo", core.getProperty("framedrop"));
        await(() -> !named("playback-restart").isEmpty());
        assertTrue(plugin().isMpv);
        // Once playback has restarted, no preload hook is still held open.
        assertNull(core.hookRegistry.active);
    }
    @Test
    public void initAnswersFalseWhenTheCoreIsReleasedOrItsNativeInitFails() {
        // The first factory makes a core whose native setup fails, so init answers false and the
        // core never becomes initialized.
        plugin().mpvFactory = activity -> {
            MpvPlayerCore core = new MpvPlayerCore(activity);
            core.nativeExecutor.fail(new IllegalStateException("no native library"), null);
            return core;
        };
        assertEquals(false, call("init").value);
        assertFalse(plugin().mpv.initialized);

        // Clearing `mpv` makes the next init build a new core from the second factory instead of
        // reusing the failed one.
        plugin().mpv = null;
        plugin().mpvFactory = activity -> {
            MpvPlayerCore core = new MpvPlayerCore(activity);
            // A core already marked for release answers init with false and keeps no player.
            core.pendingRelease.set("released");
            return core;
        };
        assertEquals(false, call("init").value);
        assertNull(plugin().mpv.player);
    }

    @Test
    public void seekAndStopRunAsMpvCommands() {
        MpvPlayerCore core = started();
        call("open", "url", "mpv://https://cdn.example/a.mkv");
        assertEquals("success", call("seek", "positionMs", 30000).kind);
        // 30000 ms arrive as `time-pos` "30.000000" seconds.
        assertEquals("30.000000", core.getProperty("time-pos"));
        call("stop");
        assertNull(core.getProperty("path"));
        assertFalse(core.visible);
    }

    @Test
    public void propertiesApplyForTheCurrentFileAndARejectionAnswersWithWhatMpvKept() {
        MpvPlayerCore core = started();
        call("open", "url", "mpv://https://cdn.example/a.mkv");
        // Passing the current `fileGeneration` ties the change to the file now loaded.
        assertEquals("success", call("setProperty", "name", "volume", "value", "50", "generation", core.fileGeneration).kind);
        assertEquals("50", core.getProperty("volume"));

        // mpv refuses "maybe" for `pause`: the reply is an `MPV_ERROR` error, and the property
        // keeps its earlier "no".
        MainActivityTest.Reply rejected = call("setProperty", "name", "pause", "value", "maybe");
        assertEquals("error", rejected.kind);
        assertEquals("MPV_ERROR", rejected.value);
        assertEquals("no", core.getProperty("pause"));

        call("pin", "name", "hwdec", "value", "no");
        assertTrue(core.optionPins.pinned);
    }

    @Test
    public void pauseAndPlayChangeThePublicPauseState() {
        MpvPlayerCore core = started();
        call("open", "url", "mpv://https://cdn.example/a.mkv");
        assertEquals("success", call("pause").kind);
        assertEquals("yes", core.getProperty("pause"));
        assertTrue(core.publicPaused);
        assertEquals("success", call("play").kind);
        assertEquals("no", core.getProperty("pause"));
        assertFalse(core.publicPaused);
    }

    @Test
    public void losingAudioFocusPausesAndRegainingItResumes() {
        MpvPlayerCore core = started();
        call("open", "url", "mpv://https://cdn.example/a.mkv");
        // Takes the focus listener from the last audio focus request the activity made, so the
        // test can feed focus changes straight to the core.
        android.media.AudioManager.OnAudioFocusChangeListener focus = shadowOf((android.media.AudioManager)
                activity.getSystemService(android.content.Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        await(() -> core.pausedByFocusLoss);
        assertEquals("yes", core.getProperty("pause"));
        focus.onAudioFocusChange(android.media.AudioManager.AUDIOFOCUS_GAIN);
        await(() -> "no".equals(core.getProperty("pause")));
    }

    @Test
    public void aLostSurfacePausesOnThePlaceholderAndItsReturnResumes() {
        MpvPlayerCore core = started();
        call("open", "url", "mpv://https://cdn.example/a.mkv");
        call("setSurface", "width", 1920, "height", 1080);
        // The first valid surface turns on the `gpu` video output and reports its size. A later
        // size change only updates `android-surface-size`.
        await(() -> core.surfaceReady && "1920x1080".equals(core.getProperty("android-surface-size")));
        assertEquals("gpu", core.getProperty("vo"));
        call("setSurface", "width", 1280, "height", 720);
        await(() -> "1280x720".equals(core.getProperty("android-surface-size")));

        // A zero-by-zero surface counts as lost: playback pauses and a placeholder takes the
        // surface's place until a real one returns.
        call("setSurface", "width", 0, "height", 0);
        await(() -> core.pausedForSurfaceLoss);
        assertEquals("yes", core.getProperty("pause"));
        assertTrue(core.placeholderAttached);

        call("setSurface", "width", 1920, "height", 1080);
        await(() -> "no".equals(core.getProperty("pause")));
        assertFalse(core.placeholderAttached);
        assertEquals("1920x1080", core.getProperty("android-surface-size"));
        assertTrue(core.videoOutputReady);
    }

    @Test
    public void anMpvUrlStopsTheEngineSession() {
        started();
        call("open", "url", "https://cdn.example/a.mkv");
        await(() -> !named("playback-restart").isEmpty());
        call("open", "url", "mpv://https://cdn.example/b.mkv");
        assertTrue(named("log-message").stream().anyMatch(e -> "idle".equals(e.get("text"))));
    }

    @Test
    public void aResumeWaitsForVideoOnlyWhileNoFocusLossCameSinceItArrived() {
        MpvPlayerCore core = started();
        call("open", "url", "mpv://https://cdn.example/a.mkv");
        // The resume completes only once pauseLock is free: the focus loss comes between its arrival and its end.
        synchronized (core.pauseLock) {
            // This is the form that does not wait, because waiting for the reply here would block
            // while this thread holds the lock.
            call("play", new HashMap<>(), PlayerRef.CHANNEL);
            shadowOf((android.media.AudioManager) activity.getSystemService(android.content.Context.AUDIO_SERVICE))
                    .getLastAudioFocusRequest().listener.onAudioFocusChange(android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        }
        await(() -> core.pausedByFocusLoss);
        assertFalse(core.resumePending);
    }

    @Test
    public void aResumeThatWaitedForVideoRunsOnceTheSurfaceIsReady() {
        MpvPlayerCore core = started();
        call("open", "url", "mpv://https://cdn.example/a.mkv");
        call("play");
        // With no surface yet, play only marks a resume as pending.
        assertTrue(core.resumePending);
        // Pausing the player directly checks that the resume itself clears the pause once the
        // surface arrives.
        core.player.setPaused(true);
        call("setSurface", "width", 1920, "height", 1080);
        await(() -> "no".equals(core.getProperty("pause")));
        assertFalse(core.resumePending);
    }

    @Test
    public void theVideoRectIsSetWithoutASurface() {
        MpvPlayerCore core = started();
        assertEquals(true, call("setVideoRect", "left", 0, "top", 0, "right", 960, "bottom", 540).value);
        assertEquals("0,0,960,540", core.getProperty("vo-mediacodec-video-rect"));
    }

    @Test
    public void memoryPressureTrimsTheDemuxerBudget() {
        MpvPlayerCore core = started();
        call("open", "url", "mpv://https://cdn.example/a.mkv");
        // Puts a four-second cache of 4,000,000 forward bytes in place, so there is a measured
        // budget to trim.
        core.setProperty("demuxer-cache-state", "{\"fw-bytes\": 4000000}");
        core.setProperty("demuxer-cache-duration", "4.0");
        long before = core.demuxerBudget.forwardBytes;
        // Level 15 is `TRIM_MEMORY_RUNNING_CRITICAL`.
        activity.getApplication().onTrimMemory(15);
        // The budget must shrink and also be written to mpv's `demuxer-max-bytes`. Afterwards the
        // watch on the budget is running again.
        await(() -> core.demuxerBudget.forwardBytes < before
                && String.valueOf(core.demuxerBudget.forwardBytes).equals(core.getProperty("demuxer-max-bytes")));
        await(() -> core.budgetWatchActive);
    }

    @Test
    public void anEngineErrorHandsTheSessionToMpvAtTheFallbackUrl() {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("url", "https://cdn.example/a.mkv");
        arguments.put("fallbackUrl", "mpv://https://cdn.example/b.mkv");
        // No init call comes first: the session starts on the engine player, and mpv is brought in
        // only by the fallback.
        call("open", arguments, PlayerRef.CHANNEL);
        shadowOf(Looper.getMainLooper()).idle();
        plugin().core.exoPlayer.fail(new unnamed.PlaybackError(4001, "init", null, null));
        // After the engine error, the plugin switches to mpv and opens the fallback URL without
        // its prefix, sending exactly one `fallback` event.
        await(() -> plugin().isMpv && plugin().mpv.getProperty("path") != null);
        assertEquals("https://cdn.example/b.mkv", plugin().mpv.getProperty("path"));
        assertEquals(1, named("fallback").size());
    }

    @Test
    public void disposeFromAnotherOwnerIsIgnoredAndFromTheOwnerClosesMpv() {
        MpvPlayerCore core = started();
        assertEquals("success", call("dispose", "token", 8).kind);
        // Token 8 is not the owner, so its dispose answers success and leaves the core in place.
        assertTrue(plugin().mpv == core);
        assertEquals("success", call("dispose", "token", 7).kind);
        assertNull(plugin().mpv);
        await(() -> core.player == null);
        assertTrue(core.released);
    }

    @Test
    public void theCoreClosesOnceAndAnswersTheFirstDisposeOnly() {
        MpvPlayerCore core = started();
        com.beldevex.mpv.MpvPlayer player = core.player;
        MainActivityTest.Reply first = new MainActivityTest.Reply();
        MainActivityTest.Reply second = new MainActivityTest.Reply();
        // Calling `dispose` twice on the core itself: the player closes once and only the first
        // reply is ever answered.
        core.dispose(first);
        core.dispose(second);
        await(() -> first.kind != null && core.player == null);
        assertTrue(player.closed);
        assertNull(second.kind);
    }
}
