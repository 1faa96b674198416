/*
 * Drives MainActivity under Robolectric through its platform channels. Each call is encoded as a
 * JSON method call, delivered through the engine's message relay, and the reply envelope is
 * decoded into a Reply. launch sets the picture-in-picture and touchscreen features before
 * building the activity, so launch(true) stands for a device without touch. It also swaps the
 * relay's Dart side for a recorder, so messages the activity sends towards Dart are collected in
 * toDart. The tests cover picture-in-picture, key handling while the keyboard shows, voice search,
 * external-player launches and results, the TV focus anchor and memory info.
 */
package com.sellafen.vyse_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.os.Build;
import android.os.Looper;
import android.util.Rational;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AtlasDims;
import unnamed.ChannelCall;
import unnamed.FocusAnchorView;
import unnamed.HostActivity;
import unnamed.JsonMethodCodec;
import unnamed.MessageRelay;
import unnamed.PlayerRef;
import unnamed.ResultCallback;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so that tests can move the activity through pause, stop, start and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Each entry is "channel method arguments" for one message sent towards Dart after launch.
     */
    private final List<String> toDart = new ArrayList<>();

    /** The answer to one channel call: "success", "error" or "notImplemented", and its value or code. */
    public static final class Reply implements ResultCallback {
        /**
         * Null until the channel answers, which lets a test tell a pending call from an answered
         * one.
         */
        public String kind;
        /**
         * Holds the success result or the error code, and stays null for notImplemented.
         */
        public Object value;

        @Override
        public void success(Object result) {
            kind = "success";
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            kind = "error";
            // Only the code is kept, since tests compare codes such as "ACTIVITY_DESTROYED".
            value = errorCode;
        }

        @Override
        public void notImplemented() {
            kind = "notImplemented";
        }
    }

    private MainActivity launch(boolean tv) {
        // Picture-in-picture is always reported as available. A touchscreen is present only when
        // tv is false, which is how a TV is simulated.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("android.software.picture_in_picture", true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("android.hardware.touchscreen", !tv);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The recorder is installed after setup, so messages sent during start-up are not
        // recorded, and it never sends a reply.
        relay().dartSide = (channel, message, reply) -> {
            ChannelCall call = JsonMethodCodec.decodeMethodCall(message);
            toDart.add(channel + " " + call.method + " " + call.arguments);
        };
        return activity;
    }

    private MessageRelay relay() {
        return activity.host.engine.dartRunner.messenger;
    }

    private Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        // The reply bytes are decoded as a success, error or not-implemented envelope into the
        // Reply.
        relay().deliver(channel, JsonMethodCodec.encodeMethodCall(new ChannelCall(method, arguments)),
                bytes -> JsonMethodCodec.decodeEnvelope(bytes, reply));
        // Draining the main looper runs any posted work before the Reply is read.
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    /**
     * Arguments alternate key and value, so the count must be even; an odd count throws when the
     * missing last value is read.
     */
    private static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void pipChannelAnswersEachMethod() {
        launch(false);
        // On a touch device, isSupported is true, and enter with 4 by 3 answers a map with success
        // true and puts the activity into picture-in-picture.
        assertEquals(true, call("vyse/pip", "isSupported", null).value);
        assertEquals(args("success", true), call("vyse/pip", "enter", args("width", 4, "height", 3)).value);
        assertTrue(activity.isInPictureInPictureMode());
        // setAutoPipReady stores both the flag and the size (pipWidth 21), and a method the
        // channel does not know answers notImplemented.
        assertEquals(true, call("vyse/pip", "setAutoPipReady", args("ready", true, "width", 21, "height", 9)).value);
        assertTrue(activity.autoPipReady);
        assertEquals(21, activity.pipWidth);
        assertEquals("notImplemented", call("vyse/pip", "nope", null).kind);
    }

    @Test
    public void pipIsUnsupportedOnTvAndWithoutPermission() {
        // On TV, isSupported is false and enter fails with not_supported. setAutoPipReady still
        // answers true but forces autoPipReady to false.
        launch(true);
        assertEquals(false, call("vyse/pip", "isSupported", null).value);
        assertEquals(args("success", false, "errorCode", "not_supported"), call("vyse/pip", "enter", null).value);
        activity.autoPipReady = true;
        assertEquals(true, call("vyse/pip", "setAutoPipReady", args("ready", true)).value);
        assertFalse(activity.autoPipReady);

        // The activity is relaunched as a touch device, and then the picture-in-picture app op is
        // set to ignored, so enter reports permission_disabled.
        launch(false);
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode("android:picture_in_picture", activity.getApplicationInfo().uid,
                activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertEquals(args("success", false, "errorCode", "permission_disabled"), call("vyse/pip", "enter", null).value);

        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is static, so the pretended N_MR1 level must be undone in finally. At that
        // level, isSupported is false and enter reports android_version.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            assertEquals(false, call("vyse/pip", "isSupported", null).value);
            assertEquals(args("success", false, "errorCode", "android_version"), call("vyse/pip", "enter", null).value);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void setAutoPipReadyFallsBackToDisabledAndSixteenByNine() {
        launch(false);
        activity.autoPipReady = true;
        // With no arguments, ready falls back to false and the size to 16 by 9.
        call("vyse/pip", "setAutoPipReady", args());
        assertFalse(activity.autoPipReady);
        assertEquals(16, activity.pipWidth);
        assertEquals(9, activity.pipHeight);
    }

    @Test
    public void pipRatioIsClampedToThePlatformRange() {
        // Ratios outside the platform range are clamped: 9:32 becomes 100:239 and 32:9 becomes
        // 239:100. 4:3 is kept as it is, a zero width gives 16:9, and a true third argument
        // enables auto-enter.
        assertEquals(new Rational(100, 239), MainActivity.buildPipParams(9, 32, null).getAspectRatio());
        assertEquals(new Rational(239, 100), MainActivity.buildPipParams(32, 9, null).getAspectRatio());
        assertEquals(new Rational(4, 3), MainActivity.buildPipParams(4, 3, null).getAspectRatio());
        assertEquals(new Rational(16, 9), MainActivity.buildPipParams(0, 5, null).getAspectRatio());
        assertTrue(MainActivity.buildPipParams(4, 3, true).isAutoEnterEnabled());
    }

    @Test
    public void pipModeChangeTellsDartAndThePlayer() {
        launch(false);
        // The looper is idled so that anything the callback posted runs. Then Dart must have
        // received onPipChanged true, and the player plugin must have been told it is in
        // picture-in-picture.
        activity.onPictureInPictureModeChanged(true, new Configuration());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("vyse/pip onPipChanged true"), toDart);
        // The player plugin is looked up in the engine's registry by its class.
        PlayerRef player = (PlayerRef) activity.host.engine.pluginRegistry.pluginsByClass.get(PlayerRef.class);
        assertTrue(player.inPip);
    }

    @Test
    public void leavingEntersPipBeforeApi31OnlyWhenReady() {
        launch(false);
        int sdk = Build.VERSION.SDK_INT;
        // On R, leaving the app does not enter picture-in-picture while autoPipReady is false.
        // Once it is ready with a 1 by 1 size, leaving tells Dart onAutoPipEntering and enters
        // picture-in-picture.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        try {
            activity.onUserLeaveHint();
            assertFalse(activity.isInPictureInPictureMode());
            activity.autoPipReady = true;
            activity.pipWidth = 1;
            activity.pipHeight = 1;
            activity.onUserLeaveHint();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(Arrays.asList("vyse/pip onAutoPipEntering null"), toDart);
        assertTrue(activity.isInPictureInPictureMode());
    }

    @Test
    public void dpadKeysRestartInputOncePerSecondWhileTheKeyboardShows() {
        launch(false);
        View decor = activity.getWindow().getDecorView();
        // A visible keyboard inset 300 px tall is dispatched to the decor view and also stored as
        // the view root's last insets, so code that reads either one sees the keyboard as shown.
        WindowInsets ime = new WindowInsets.Builder().setVisible(WindowInsets.Type.ime(), true)
                .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, 300)).build();
        decor.dispatchApplyWindowInsets(ime);
        ReflectionHelpers.setField(decor.getViewRootImpl(), "mLastWindowInsets", ime);
        assertTrue(activity.imeActive);
        // Showing the keyboard sets a budget of three restarts.
        assertEquals(3, activity.keyRestartBudget);

        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        // The clock is advanced one second first. Of two quick presses, only one spends from the
        // budget (3 to 2). After another second, the next press spends again (2 to 1).
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        assertTrue(activity.dispatchKeyEvent(down));
        assertTrue(activity.dispatchKeyEvent(down));
        assertEquals(2, activity.keyRestartBudget);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        assertTrue(activity.dispatchKeyEvent(down));
        assertEquals(1, activity.keyRestartBudget);

        // Once the budget is spent, the key is no longer consumed and dispatchKeyEvent returns
        // false.
        activity.keyRestartBudget = 0;
        assertFalse(activity.dispatchKeyEvent(down));
    }

    @Test
    public void voiceSearchAnswersWithTheSpokenText() {
        launch(false);
        Reply reply = new Reply();
        // The looper is not idled, so the speech intent has been started but no reply exists yet.
        relay().deliver("vyse/voice", JsonMethodCodec.encodeMethodCall(new ChannelCall("listen", null)),
                bytes -> JsonMethodCodec.decodeEnvelope(bytes, reply));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.speech.action.RECOGNIZE_SPEECH", started.intent.getAction());
        assertNull(reply.kind);
        // The first recognized phrase, "news", becomes the answer, and the pending speech result
        // is cleared.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("android.speech.extra.RESULTS", new ArrayList<>(Arrays.asList("news", "noose"))));
        assertEquals("news", reply.value);
        assertNull(activity.pendingSpeechResult);
    }

    /**
     * Leaves the reply pending; tests complete it by feeding a result back to the started
     * activity.
     */
    private Reply launchPlayer(Map<String, Object> arguments) {
        Reply reply = new Reply();
        relay().deliver("vyse/external_player", JsonMethodCodec.encodeMethodCall(new ChannelCall("launch", arguments)),
                bytes -> JsonMethodCodec.decodeEnvelope(bytes, reply));
        return reply;
    }

    @Test
    public void externalPlayerIsLaunchedAndItsResultAnswered() {
        launch(false);
        // The launch builds an intent for the named package, with the URI as its data and
        // positionMs as the "position" extra.
        Reply reply = launchPlayer(args("uri", "https://cdn.example/movie.mkv", "package", "com.mxtech.videoplayer.ad",
                "positionMs", 1500, "title", "Movie"));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("https://cdn.example/movie.mkv", started.intent.getDataString());
        assertEquals("com.mxtech.videoplayer.ad", started.intent.getPackage());
        assertEquals(1500, started.intent.getIntExtra("position", 0));
        // The result is turned into a map: launched and resultOk are true, positionMs is 90000,
        // and durationMs is 120000, parsed from the duration string. An end_by of
        // playback_completion gives completed true and error false.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent("com.mxtech.intent.result.VIEW")
                .putExtra("end_by", "playback_completion").putExtra("position", 90000).putExtra("duration", "120000"));
        Map<?, ?> result = (Map<?, ?>) reply.value;
        assertEquals(true, result.get("launched"));
        assertEquals(true, result.get("resultOk"));
        assertEquals(90000, ((Number) result.get("positionMs")).intValue());
        assertEquals(120000, ((Number) result.get("durationMs")).intValue());
        assertEquals(true, result.get("playbackCompleted"));
        assertEquals(false, result.get("playbackError"));
    }

    private Map<?, ?> playerResult(int resultCode, Intent data) {
        // Launches with only a URI, feeds back the given result code and intent, and returns the
        // decoded result map.
        Reply reply = launchPlayer(args("uri", "https://cdn.example/a.mp4"));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        return (Map<?, ?>) reply.value;
    }

    @Test
    public void externalPlayerResultsFollowEachPlayersConvention() {
        launch(false);
        // Each player's result is read by its own convention. With the first result action, end_by
        // "user" means not completed, and the string extra_position is read as position 1500.
        Map<?, ?> mxStopped = playerResult(Activity.RESULT_OK,
                new Intent("com.mxtech.intent.result.VIEW").putExtra("end_by", "user").putExtra("extra_position", "1500"));
        assertEquals(false, mxStopped.get("playbackCompleted"));
        assertEquals(1500, ((Number) mxStopped.get("positionMs")).intValue());
        // With the second result action, code 1 gives completed even though resultOk is false, and
        // code 4 gives an error. A cancelled result with no intent has neither an action nor a
        // position.
        Map<?, ?> vimuDone = playerResult(1, new Intent("net.gtvbox.videoplayer.result"));
        assertEquals(true, vimuDone.get("playbackCompleted"));
        assertEquals(false, vimuDone.get("resultOk"));
        Map<?, ?> vimuFailed = playerResult(4, new Intent("net.gtvbox.videoplayer.result"));
        assertEquals(true, vimuFailed.get("playbackError"));
        assertEquals(false, vimuFailed.get("playbackCompleted"));
        Map<?, ?> cancelled = playerResult(Activity.RESULT_CANCELED, null);
        assertNull(cancelled.get("action"));
        assertNull(cancelled.get("positionMs"));
    }

    @Test
    public void destroyAnswersThePendingPlayerCall() {
        launch(false);
        Reply reply = launchPlayer(args("uri", "https://cdn.example/a.mp4"));
        // Destroying the activity while the launch is still pending answers the call with an
        // ACTIVITY_DESTROYED error.
        controller.pause().stop().destroy();
        assertEquals("error", reply.kind);
        assertEquals("ACTIVITY_DESTROYED", reply.value);
    }

    @Test
    public void tvGetsAFocusAnchorThatIsRefreshedAfterAStop() {
        launch(true);
        // On TV, the host view takes focus only when no child wants it. Its first child is a
        // FocusAnchorView, and that same view is the activity's pipView.
        ViewGroup host = activity.findViewById(HostActivity.HOST_VIEW_ID);
        assertEquals(ViewGroup.FOCUS_AFTER_DESCENDANTS, host.getDescendantFocusability());
        View anchor = host.getChildAt(0);
        assertTrue(anchor instanceof FocusAnchorView);
        assertSame(anchor, activity.pipView);
        // Stopping marks the views for a refresh. Starting again and idling the looper clears the
        // mark and gives the anchor focus.
        controller.pause().stop();
        assertTrue(activity.needsViewRefresh);
        controller.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.needsViewRefresh);
        assertTrue(anchor.isFocused());
    }

    @Test
    public void memoryInfoPairsTheManagerWithItsSnapshot() {
        launch(false);
        // readMemoryInfo returns a pair whose first item is the ActivityManager and whose second
        // is its MemoryInfo snapshot.
        AtlasDims info = activity.readMemoryInfo();
        assertTrue(info.first instanceof ActivityManager);
        assertTrue(info.second instanceof ActivityManager.MemoryInfo);
    }
}
