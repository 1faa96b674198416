/*
 * Runs MpvPlayer under Robolectric and collects every event the player hands out into a blocking
 * queue, then asserts the type and order of those events. Each test gets a fresh handle, and the
 * player is put into MpvPlayer.players under that handle; the static callbacks onEvent, onEndFile
 * and onLogMessage are called with a handle, and two tests show what happens when the player is
 * not registered or its queue is closed. ShadowMpvPlayer keeps the native instances by handle, so
 * one test can check that close destroys them. Teardown closes the player and puts back the static
 * hook timeout that one test lowers.
 */
package com.beldevex.mpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.EndFileError;
import unnamed.EndFileEvent;
import unnamed.EndFileReason;
import unnamed.FrameEntry;
import unnamed.IdEvent;
import unnamed.ItemEvent;
import unnamed.LogLevel;
import unnamed.LogMessage;
import unnamed.MpvException;
import unnamed.PropertyBoolEvent;
import unnamed.PropertyFlagEvent;
import unnamed.PropertyIntEvent;
import unnamed.PropertyObserver;
import unnamed.TimeEvent;
import unnamed.TimeoutTracker;

@RunWith(RobolectricTestRunner.class)
public class MpvPlayerTest {
    /**
     * Every event the player delivers lands here in emission order; next() takes from this queue
     * with a timeout, so a missing event fails the test instead of hanging it.
     */
    private final LinkedBlockingQueue<Object> delivered = new LinkedBlockingQueue<>();
    private long handle;
    private MpvPlayer player;

    /** Creates and registers a player as the mpv core's init does. */
    @Before
    public void create() {
        handle = MpvPlayer.create(RuntimeEnvironment.getApplication());
        // The sink is delivered::add, so the events arrive in the queue in the same order the
        // player emits them.
        player = new MpvPlayer(handle, delivered::add);
        MpvPlayer.players.put(handle, player);
    }

    @After
    public void close() {
        // This runs even when a test has already closed the player; two tests show that a second
        // close does not throw.
        player.close();
        // The field is static, so the 50 ms value set by the timeout test would leak into later
        // tests unless it is put back to 5000 here.
        TimeoutTracker.hookTimeoutMs = 5000;
    }

    private <T> T next(Class<T> type) throws InterruptedException {
        // Waits up to five seconds. A null from poll fails the isInstance check, and the failure
        // message shows what arrived instead.
        Object event = delivered.poll(5, TimeUnit.SECONDS);
        assertTrue("expected " + type.getSimpleName() + ", got " + event, type.isInstance(event));
        return type.cast(event);
    }

    @Test
    public void initTakesOptionsAndReportsLogsAtTheChosenLevel() throws Exception {
        // An option set before init answers 0. The first init answers 0, and a second init on the
        // same handle gives a negative code.
        assertEquals(0, MpvPlayer.setOptionString(handle, "hwdec", "mediacodec"));
        assertEquals(0, MpvPlayer.init(handle));
        assertTrue(MpvPlayer.init(handle) < 0);
        // An unknown log level name is rejected with a negative code, while "info" is accepted.
        // The option set before init can be read back as the "hwdec" property.
        assertTrue(MpvPlayer.setLogLevel(handle, "loud") < 0);
        assertEquals(0, MpvPlayer.setLogLevel(handle, "info"));
        assertEquals("mediacodec", player.getProperty("hwdec"));

        player.command("loadfile", "https://cdn.example/a.mkv");
        // The load first yields an ItemEvent and then the "Playing:" line at INFO, which shows
        // that the chosen level lets info messages through.
        next(ItemEvent.class);
        LogMessage log = next(LogMessage.class);
        assertEquals(LogLevel.INFO, log.level);
        assertEquals("Playing: https://cdn.example/a.mkv", log.text);
        // A log message with level 35 produces no LogMessage: only the load's FrameEntry is left,
        // and the queue is empty after it.
        MpvPlayer.onLogMessage(handle, "cplayer", 35, "no such level");
        next(FrameEntry.class);
        assertTrue(delivered.isEmpty());
    }

    @Test
    public void commandsAnswerNullAValueOrThrow() {
        // loadfile answers the Long 1 and seek answers null. An unknown command throws
        // MpvException, whose message names the command and the error code; a call with no
        // arguments reports an empty command name.
        assertEquals(Long.valueOf(1), player.command("loadfile", "https://cdn.example/a.mkv"));
        assertNull(player.command("seek", "10", "absolute"));
        MpvException unknown = assertThrows(MpvException.class, () -> player.command("frobnicate"));
        assertEquals("Command 'frobnicate' failed: error -4", unknown.getMessage());
        assertEquals("Command '' failed: error -4", assertThrows(MpvException.class, () -> player.command()).getMessage());
    }

    @Test
    public void propertiesAndPauseUntilClosed() {
        // A writable property is set without an answer. Setting "duration" throws, and the message
        // carries the property name and code -11.
        player.setProperty("volume", "50");
        assertEquals("Failed to set property 'duration': error -11",
                assertThrows(MpvException.class, () -> player.setProperty("duration", "5")).getMessage());

        // Two closes in a row are allowed. After closing, the getters return null, while setPaused
        // and command throw IllegalStateException.
        player.close();
        player.close();
        assertNull(player.getProperty("volume"));
        assertNull(player.isPaused());
        assertThrows(IllegalStateException.class, () -> player.setPaused(false));
        assertThrows(IllegalStateException.class, () -> player.command("stop"));
    }

    @Test
    public void observedPropertiesReportEachChangeInOrder() throws Exception {
        // Observing first emits a PropertyFlagEvent that names the property. After that, each set
        // yields one PropertyIntEvent, in the order of the sets.
        player.observeProperty("volume", PropertyObserver.INT64);
        assertEquals("volume", next(PropertyFlagEvent.class).name);
        player.setProperty("volume", "50");
        player.setProperty("volume", "70");
        assertEquals(50, next(PropertyIntEvent.class).value);
        assertEquals(70, next(PropertyIntEvent.class).value);
        // Observing "pause" as a flag yields false right away, and after setPaused(true) it yields
        // true with a positive id.
        player.observeProperty("pause", PropertyObserver.FLAG);
        assertFalse(next(PropertyBoolEvent.class).value);
        player.setPaused(true);
        PropertyBoolEvent paused = next(PropertyBoolEvent.class);
        assertTrue(paused.value);
        assertTrue(paused.id > 0);
    }

    @Test
    public void aLoadWaitsOnItsHookThenPlays() throws Exception {
        // loadfile yields an ItemEvent and then a FrameEntry for the "on_preloaded" hook. While
        // that hook's id sits in the event queue, nothing more is delivered for 100 ms.
        player.command("loadfile", "https://cdn.example/a.mkv");
        next(ItemEvent.class);
        FrameEntry hook = next(FrameEntry.class);
        assertEquals("on_preloaded", hook.hookName);
        assertTrue(player.eventQueue.contains(hook.id));
        assertNull(delivered.poll(100, TimeUnit.MILLISECONDS));

        // continueHook answers true only the first time for a given id. After it, an IdEvent and a
        // TimeEvent with timeUs 0 follow.
        assertTrue(player.eventQueue.continueHook(hook.id));
        assertFalse(player.eventQueue.continueHook(hook.id));
        next(IdEvent.class);
        assertEquals(Long.valueOf(0), next(TimeEvent.class).timeUs);
    }

    @Test
    public void endFileCarriesReasonErrorAndText() throws Exception {
        // Loading a missing local path ends with reason ERROR, error code -13, LOADING_FAILED and
        // the core's message text.
        player.command("loadfile", "/sdcard/missing.mkv");
        next(ItemEvent.class);
        EndFileEvent failed = next(EndFileEvent.class);
        assertEquals(EndFileReason.ERROR, failed.reason);
        assertEquals(Long.valueOf(-13), failed.errorCode);
        assertEquals(EndFileError.LOADING_FAILED, failed.fileError);
        assertEquals("Failed to open /sdcard/missing.mkv.", failed.errorText);

        // Calling onEndFile directly with these codes and a text made only of whitespace gives an
        // event whose reason, file error and text are all null.
        MpvPlayer.onEndFile(handle, 1, 0, false, 99, " \t");
        EndFileEvent unknown = next(EndFileEvent.class);
        assertNull(unknown.reason);
        assertNull(unknown.fileError);
        assertNull(unknown.errorText);
    }

    @Test
    public void playbackEventsDropStartTimesThatAreNotFinite() throws Exception {
        // The first two calls share event code 21. With NaN as start and the flag true, the
        // TimeEvent keeps timeUs 5 but drops the start. With negative infinity and the flag false,
        // both timeUs and start are null. The next two calls yield an ItemEvent with timeUs 5.
        MpvPlayer.onEvent(handle, 21, 5, true, Double.NaN, true);
        MpvPlayer.onEvent(handle, 21, 5, false, Double.NEGATIVE_INFINITY, true);
        MpvPlayer.onEvent(handle, 7, 5, true, 1, true);
        MpvPlayer.onEvent(handle, 6, 5, true, 1, true);
        TimeEvent nan = next(TimeEvent.class);
        assertEquals(Long.valueOf(5), nan.timeUs);
        assertNull(nan.startSeconds);
        TimeEvent infinite = next(TimeEvent.class);
        assertNull(infinite.timeUs);
        assertNull(infinite.startSeconds);
        assertEquals(Long.valueOf(5), next(ItemEvent.class).timeUs);
    }

    @Test
    public void aHookNobodyContinuesIsContinuedByItsTimeout() throws Exception {
        // The static timeout is lowered before this player is created, and close() in teardown
        // puts it back.
        TimeoutTracker.hookTimeoutMs = 50;
        // A second player with its own handle, registered by hand so that the static callbacks can
        // reach it.
        MpvPlayer timed = new MpvPlayer(MpvPlayer.create(RuntimeEnvironment.getApplication()), delivered::add);
        MpvPlayer.players.put(timed.handle, timed);
        try {
            timed.command("loadfile", "https://cdn.example/a.mkv");
            next(ItemEvent.class);
            FrameEntry hook = next(FrameEntry.class);
            // Nobody calls continueHook, yet the IdEvent arrives and the hook id is gone from the
            // queue, so the 50 ms timeout must have continued the hook.
            next(IdEvent.class);
            assertFalse(timed.eventQueue.contains(hook.id));
        } finally {
            timed.close();
        }
    }

    @Test
    public void hooksAreContinuedAtOnceWhenTheyCannotBeDelivered() {
        // This player is never put into MpvPlayer.players, so its hook cannot be delivered. A
        // time-pos of "0.000000" right after loadfile shows the load went on without waiting.
        MpvPlayer unregistered = new MpvPlayer(MpvPlayer.create(RuntimeEnvironment.getApplication()), delivered::add);
        unregistered.command("loadfile", "https://cdn.example/a.mkv");
        assertEquals("0.000000", unregistered.getProperty("time-pos"));
        unregistered.close();

        // Marking the registered player's event queue as closed has the same effect: the hook is
        // continued at once.
        player.eventQueue.closed = true;
        player.command("loadfile", "https://cdn.example/a.mkv");
        assertEquals("0.000000", player.getProperty("time-pos"));
    }

    @Test
    public void closeContinuesWaitingHooksBeforeDestroyingMpv() throws Exception {
        // The test waits until the hook is pending, so close has a waiting hook to continue before
        // it destroys the core instance.
        player.command("loadfile", "https://cdn.example/a.mkv");
        next(ItemEvent.class);
        next(FrameEntry.class);
        // The instance is fetched before close, because close removes it from
        // ShadowMpvPlayer.instances.
        ShadowMpvPlayer.Instance mpv = ShadowMpvPlayer.instances.get(handle);
        player.close();
        assertTrue(mpv.waitingHooks.isEmpty());
        assertFalse(ShadowMpvPlayer.instances.containsKey(handle));
        assertTrue(player.eventQueue.pendingHooks.isEmpty());
        // A second close after the instance has been destroyed must not throw.
        player.close();
    }
}
