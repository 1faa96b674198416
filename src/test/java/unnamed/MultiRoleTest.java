/*
 * Robolectric tests for several classes whose behavior is chosen by an integer role given at
 * construction, last for CallbackTask and PlaybackEventTask and first for DispatchFunction.
 * CallbackTask covers audio-track release, observer calls, audio routing, stopping a recording, a
 * dispose watchdog and overlays; DispatchFunction covers byte dispatch, codec profile checks, a
 * flow invariant and substring searches; PlaybackEventTask and MotionEventEncoder cover
 * first-frame events and pointer packets. Work posted to the main looper runs only when idleMain
 * drains it, so tests call it before checking replies that arrive through a main-thread handler.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sellafen.vyse_tv.MainActivity;
import com.sellafen.vyse_tv.MainActivityTest;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.webrtc.audio.JavaAudioDeviceModule;

/** The roles of CallbackTask, TaskRunner, DispatchFunction, PlaybackEventTask and MotionEventEncoder. */
@RunWith(RobolectricTestRunner.class)
public class MultiRoleTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs everything queued on the main looper, so posted callbacks and replies arrive.
     */
    private static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aReleasedAudioTrackTellsItsCallbackAndTheLastReleaseShutsThePoolDown() {
        // A 48 kHz, stereo, 16-bit streaming track with a 4096-byte buffer, which the task
        // releases.
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 48000, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, 4096, AudioTrack.MODE_STREAM);
        AtomicInteger released = new AtomicInteger();
        TrackPool.executor = Executors.newSingleThreadExecutor();
        // Two holders share the pool: the first release leaves the executor in place, and the
        // second is expected to clear it.
        TrackPool.refCount = 2;
        new CallbackTask(track, new Handler(Looper.getMainLooper()), (ReleaseCallback) released::incrementAndGet, 1).run();
        // The release callback is expected through the main handler, so the looper is idled before
        // the count is checked.
        idleMain();
        assertEquals(1, released.get());
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
        assertTrue(TrackPool.executor != null);
        new CallbackTask(track, new Handler(Looper.getMainLooper()), (ReleaseCallback) released::incrementAndGet, 1).run();
        assertNull(TrackPool.executor);
    }

    @Test
    public void aThrowingObservationTaskIsLoggedAndStillMarkedDone() {
        PlaybackState observations = new PlaybackState(2);
        observations.pending = 1;
        // The observer throws, yet the task is expected to catch the failure and still bring
        // pending from 1 down to 0.
        new CallbackTask("throughput", (Runnable) () -> {
            throw new IllegalStateException("observer failed");
        }, observations, 2).run();
        assertEquals(0, observations.pending);
    }

    @Test
    public void theAudioRoutingBackendIsMadeAndStartedOnce() {
        AudioSession session = new AudioSession(app);
        // The first call creates and starts the backend with its device list and config; a second
        // call keeps the same backend and ignores the new devices and config.
        new CallbackTask(session, new AudioConfig(1, 2), new DeviceList(List.of("speaker")), 11).run();
        Backend backend = session.backend;
        assertTrue(backend instanceof AudioBackend);
        assertEquals(List.of("speaker"), backend.devices);
        assertTrue(session.started && backend.config.usage == 1);
        new CallbackTask(session, new AudioConfig(3, 4), new DeviceList(List.of("hdmi")), 11).run();
        assertSame(backend, session.backend);
        assertEquals(List.of("speaker"), backend.devices);
    }

    @Test
    public void stoppingTheRecordingAnswersOnTheHandlerEvenWhenItFails() {
        JavaAudioDeviceModule module = new JavaAudioDeviceModule();
        module.recording = true;
        MainActivityTest.Reply first = new MainActivityTest.Reply();
        MainActivityTest.Reply second = new MainActivityTest.Reply();
        HandlerOwner owner = new HandlerOwner(new Handler(Looper.getMainLooper()));
        // The first stop finds recording on and answers success, but only after the main looper is
        // idled; the second is expected to answer with the STOP_RECORDING_FAILED value.
        new CallbackTask(module, owner, first, 12).run();
        new CallbackTask(module, owner, second, 12).run();
        assertNull(first.kind);
        idleMain();
        assertEquals("success", first.kind);
        assertEquals("STOP_RECORDING_FAILED", second.value);
    }

    @Test
    public void theDisposeWatchdogAnswersOnlyOnce() {
        MainActivityTest.Reply first = new MainActivityTest.Reply();
        MainActivityTest.Reply second = new MainActivityTest.Reply();
        AtomicBoolean fired = new AtomicBoolean();
        // Both tasks share one fired flag, so only the first replies and the second stays silent.
        new CallbackTask(new Watchdog(3000, "MpvPlayerCore"), fired, first, 14).run();
        new CallbackTask(new Watchdog(3000, "MpvPlayerCore"), fired, second, 14).run();
        assertEquals("success", first.kind);
        assertNull(second.kind);
    }

    @Test
    public void overlaysApplyToEachLayerThatIsThere() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PlayerCore core = new PlayerCore(activity, (PlayerRef) activity.host.engine.pluginRegistry.pluginsByClass.get(PlayerRef.class));
        core.primaryLayer = new View(activity);
        // With only the primary layer present, the first data's false flag makes it GONE and the
        // secondary data has nothing to apply to; once both layers exist, each takes the alpha of
        // its own data.
        new CallbackTask(core, new OverlayData(false, 1f), new OverlayData(true, 0.5f), 6).run();
        assertEquals(View.GONE, core.primaryLayer.getVisibility());
        core.secondaryLayer = new View(activity);
        new CallbackTask(core, new OverlayData(true, 0.25f), new OverlayData(true, 0.5f), 6).run();
        assertEquals(0.25f, core.primaryLayer.getAlpha(), 0f);
        assertEquals(0.5f, core.secondaryLayer.getAlpha(), 0f);
    }

    @Test
    public void dispatchSendsBytesAndFindsCodecsWithAProfile() {
        MessageRelay relay = new MessageRelay();
        List<String> delivered = new ArrayList<>();
        // The relay's Dart-side handler records the channel and the remaining byte count, so 3
        // bytes sent show up as 3.
        relay.dartSide = (channel, message, reply) -> delivered.add(channel + ":" + message.remaining());
        new DispatchFunction(0, (ListenerArity) () -> relay).invoke("vyse/raw", new byte[3]);
        assertEquals(List.of("vyse/raw:3"), delivered);

        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = 8;
        level.level = 256;
        MediaCodecInfo codec = MediaCodecInfoBuilder.newBuilder().setName("c2.hevc.decoder").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/hevc", 1920, 1080)).setIsEncoder(false)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {level}).setColorFormats(new int[] {0x7f420888}).build())
                .build();
        // The decoder advertises a single profile, 8: a list containing 8 matches, a list without
        // it doesn't, and the same list for another MIME type doesn't match either.
        assertEquals(true, new DispatchFunction(2, new int[] {2, 8}).invoke(codec, "video/hevc"));
        assertEquals(false, new DispatchFunction(2, new int[] {1}).invoke(codec, "video/hevc"));
        assertEquals(false, new DispatchFunction(2, new int[] {8}).invoke(codec, "video/avc"));
    }

    @Test
    public void theFlowInvariantCountsTheCollectorsElementsAndRejectsAnotherCoroutine() {
        JobNode job = new JobNode(null);
        SafeCollectorMarker nested = new SafeCollectorMarker(job);
        ContextHolder holder = new ContextHolder(Map.of(JobKey.KEY, job));
        DispatchFunction check = new DispatchFunction(3, holder);
        // Each accepted element adds one to the count passed in: 0 becomes 1 for the collector's
        // own job, and 1 becomes 2 for a nested collector whose proxy handle reports that job as
        // its parent.
        assertEquals(1, check.invoke(0, job));
        SafeCollectorRegistry.collectors.put(nested, (JobHandle) java.lang.reflect.Proxy.newProxyInstance(
                JobHandle.class.getClassLoader(), new Class<?>[] {JobHandle.class},
                (proxy, method, args) -> method.getName().equals("getParent") ? job : null));
        assertEquals(2, check.invoke(1, nested));
        try {
            // A job from another coroutine is rejected with the flow-invariant message.
            check.invoke(0, new JobNode(null));
            fail("an emission from another coroutine was let through");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().startsWith("Flow invariant is violated"));
        }
        ElementKey nameKey = new ElementKey("CoroutineName");
        // An element under another key, here a coroutine name, is expected to return
        // Integer.MIN_VALUE instead of a count.
        assertEquals(Integer.MIN_VALUE, check.invoke(0, new Result2() {
            @Override
            public ElementKey getKey() {
                return nameKey;
            }
        }));
    }

    @Test
    public void findAnyOfTakesTheFirstPositionAndTheFirstStringThere() {
        // Each result pairs the earliest match index with the matched string's length: a and ab in
        // xab give (1,1), and a start of -3 still finds ab at index 2.
        assertEquals(new AtlasDims(1, 1), new DispatchFunction(4, List.of("a", "ab")).invoke("xab", 0));
        assertEquals(new AtlasDims(2, 2), new DispatchFunction(4, List.of("ab")).invoke("xxab", -3));
        assertNull(new DispatchFunction(4, List.of("q", "z")).invoke(new StringBuilder("xab"), -1));
        assertEquals(new AtlasDims(2, 2), new DispatchFunction(4, List.of("zz", "ab")).invoke(new StringBuilder("xxab"), 0));
        // Role 5 searches for any of the given chars: the semicolon in a b;c, sits at 3 with
        // length 1, and no match gives null.
        assertEquals(new AtlasDims(3, 1), new DispatchFunction(5, new char[] {',', ';'}).invoke("a b;c,", 0));
        assertNull(new DispatchFunction(5, new char[] {'!'}).invoke("abc", 0));
    }

    @Test
    public void aFirstFrameForAReplacedOutputReachesAnalyticsButNotPlayerListeners() {
        PlayerEngine engine = new PlayerEngine(new TvRenderersFactory(app));
        engine.videoOutput = "current surface";
        // A first-frame event for a surface other than the engine's current output leaves
        // lastEvent at -1; for the current surface, listeners receive event 26.
        new PlaybackEventTask(new VideoEventDispatcher(engine.componentListener), "old surface", 0).run();
        assertEquals(-1, engine.listeners.lastEvent);
        new PlaybackEventTask(new VideoEventDispatcher(engine.componentListener), "current surface", 0).run();
        assertEquals(26, engine.listeners.lastEvent);
    }

    @Test
    public void touchesBecomePointerRecordsAndAPanReportsItsStart() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
        // A down touch at (10,20) becomes one 288-byte, little-endian record of 36 eight-byte
        // fields: a positive first long, the time in microseconds (now * 1000) at offset 8, 4 at
        // offset 16, and x and y as doubles at 56 and 64.
        ByteBuffer packet = activity.renderer.pointerPackets.get(0).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(288, packet.capacity());
        assertTrue(packet.getLong(0) > 0);
        assertEquals(now * 1000, packet.getLong(8));
        assertEquals(4, packet.getLong(16));
        assertEquals(10.0, packet.getDouble(56), 0);
        assertEquals(20.0, packet.getDouble(64), 0);
        // ACTION_POINTER_UP maps to 6, and an outside action has no mapping, -1.
        assertEquals(6, MotionEventEncoder.mapActionToPointerChange(MotionEvent.ACTION_POINTER_UP));
        assertEquals(-1, MotionEventEncoder.mapActionToPointerChange(MotionEvent.ACTION_OUTSIDE));

        MotionEventEncoder encoder = new MotionEventEncoder(activity.renderer, false);
        MotionEvent.PointerProperties mouse = new MotionEvent.PointerProperties();
        mouse.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords at = new MotionEvent.PointerCoords();
        at.x = 5f;
        at.y = 5f;
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, new MotionEvent.PointerProperties[] {mouse},
                new MotionEvent.PointerCoords[] {at}, 0, 0, 1f, 1f, 0, 0, android.view.InputDevice.SOURCE_MOUSE, 0);
        at.x = 25f;
        at.y = -10f;
        MotionEvent move = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] {mouse},
                new MotionEvent.PointerCoords[] {at}, 0, 0, 1f, 1f, 0, 0, android.view.InputDevice.SOURCE_MOUSE, 0);
        // A mouse pressed at (5,5) and dragged to (25,-10) writes two records into pan: the second
        // holds 8 at offset 16, 4 at 24, the pan start x of 5.0 at 56, and at field 29 the x delta
        // of 20.0, which is 25 - 5.
        ByteBuffer pan = ByteBuffer.allocate(2 * 288);
        encoder.encodePointerEvent(down, 0, 4, 0, MotionEventEncoder.IDENTITY_MATRIX, pan, activity);
        encoder.encodePointerEvent(move, 0, 5, 0, MotionEventEncoder.IDENTITY_MATRIX, pan, activity);
        assertEquals(576, pan.position());
        assertEquals(8, pan.getLong(288 + 16));
        assertEquals(4, pan.getLong(288 + 24));
        assertEquals(5.0, pan.getDouble(288 + 56), 0);
        assertEquals(20.0, pan.getDouble(288 + 31 * 8 - 16), 0);
        // The scroll factor for the activity is expected to be positive.
        assertTrue(encoder.getScrollFactor(activity) > 0);
    }
}
