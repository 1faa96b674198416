/*
 * Hosts the embedded engine and connects three channels to platform features: picture-in-picture,
 * speech recognition and an external video player. Voice and player calls start an activity for
 * result and keep the channel's callback (pendingSpeechResult, externalPlayerChannel.secondary)
 * until onActivityResult answers it. PiP values from the channel are stored in autoPipReady,
 * pipWidth and pipHeight. onUserLeaveHint reads them on API 26–30; on API 31+ they are pushed to
 * the system at once. On TV devices a 1x1 focus anchor is added to the host view, and while the
 * soft keyboard is visible d-pad keys are intercepted.
 */
package com.sellafen.vyse_tv;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.PictureInPictureParams;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.util.Rational;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import unnamed.AtlasDims;
import unnamed.ChannelCall;
import unnamed.ChannelClient;
import unnamed.ChannelDispatcher;
import unnamed.DartRunner;
import unnamed.EngineHandle;
import unnamed.EnginePlugin;
import unnamed.FlagDefinition;
import unnamed.FocusAnchorView;
import unnamed.FocusHolderView;
import unnamed.HostActivity;
import unnamed.IndexedRunnable;
import unnamed.ListUtils;
import unnamed.MapUtils;
import unnamed.MessageRelay;
import unnamed.ObjectUtils;
import unnamed.PipModeNotifier;
import unnamed.PlayerRef;
import unnamed.ResultCallback;
import unnamed.SubtitleEntry;

/**
 * Vyse TV main activity.
 *
 * Handles:
 * - PiP (Picture-in-Picture) with method channel "vyse/pip"
 * - D-pad handling while the soft keyboard is visible
 * - Voice search and external player results
 */
public final class MainActivity extends HostActivity {

    public static final int PRIMARY_DEFAULT_VALUE = 0;

    public static final class PrimaryFlag extends FlagDefinition {
        public PrimaryFlag(final String key, final boolean defaultValue) {super(key, defaultValue);}
    }

    public static final class SecondaryFlag extends FlagDefinition {
        public SecondaryFlag(final String key, final boolean defaultValue) {super(key, defaultValue);}
    }

    /**
     * Set only by the setAutoPipReady channel call and forced to false when PiP is unsupported;
     * onUserLeaveHint enters PiP only while it is true.
     */
    public boolean autoPipReady;
    /**
     * Aspect ratio stored by setAutoPipReady, defaulting to 16:9. It is stored unclamped;
     * buildPipParams clamps it when the params are built.
     */
    public int pipWidth = 16;
    public int pipHeight = 9;

    /**
     * Set in onStop on TV devices so that the next onStart posts a refresh task to pipView.
     */
    public boolean needsViewRefresh = false;
    /**
     * True between onStart and onStop.
     */
    public boolean isStarted = false;
    /**
     * Mirrors keyboard visibility as of the last insets callback; dispatchKeyEvent reads it as a
     * cheap first check before querying the live insets.
     */
    public boolean imeActive = false;
    /**
     * Uptime in ms of the last restartInput, used to throttle restarts to one per 1000 ms.
     */
    public long lastKeyRestartTime = 0;
    /**
     * Refilled to KEY_RESTART_BUDGET when the keyboard goes from hidden to visible and lowered by
     * one per restart. At 0, d-pad keys fall through to normal dispatch.
     */
    public int keyRestartBudget;
    private static final int KEY_RESTART_BUDGET = 3;
    /**
     * Holds the focus anchor on TV devices and stays null elsewhere; onStart posts its refresh
     * task to this view.
     */
    public FocusHolderView pipView;

    // While the soft keyboard is visible, d-pad keys are consumed and restart input
    // at most once per 1 000 ms, as long as keyRestartBudget lasts.

    public ResultCallback pendingSpeechResult;
    /**
     * These two codes route results in onActivityResult; any other code goes to the superclass.
     */
    private static final int SPEECH_REQUEST_CODE = 7301;
    private static final int EXTERNAL_PLAYER_REQUEST_CODE = 7461;

    // External player launch channel
    public final ChannelDispatcher externalPlayerChannel = new ChannelDispatcher(this);

    /**
     * The PiP name is also used to send onPipChanged and onAutoPipEntering back to the engine.
     */
    public final String pipChannelName = "vyse/pip";
    public final String voiceChannelName = "vyse/voice";
    public final String externalPlayerChannelName = "vyse/external_player";

    // ==========================================================
    // ENGINE CHANNELS
    // ==========================================================

    @Override
    public void configureEngine(EngineHandle engine) {
        // Each channel below gets its own handler on the engine's messenger. PiP calls go to the
        // static handleMethodCall with this activity.
        super.configureEngine(engine);
        MessageRelay messenger = engine.dartRunner.messenger;
        new ChannelClient(messenger, pipChannelName).setMethodCallHandler((call, result) -> handleMethodCall(this, call, result));
        // "listen" answers with the spoken text, or null, once recognition returns.
        new ChannelClient(messenger, voiceChannelName).setMethodCallHandler((call, result) -> {
            // Only "listen" is accepted; any other method is reported as not implemented.
            if (!"listen".equals(call.method)) {
                result.notImplemented();
                return;
            }
            startActivityForResult(new Intent("android.speech.action.RECOGNIZE_SPEECH")
                    .putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form"), SPEECH_REQUEST_CODE);
            // A newer listen call replaces any callback still waiting here.
            pendingSpeechResult = result;
        });
        // "launch" (uri, package, positionMs, title, subtitles) answers once the player returns.
        new ChannelClient(messenger, externalPlayerChannelName).setMethodCallHandler((call, result) -> {
            if (!"launch".equals(call.method)) {
                result.notImplemented();
                return;
            }
            // A missing or non-list "subtitles" argument gives an empty list, and entries that
            // parseSubtitle maps to null are dropped.
            ArrayList<SubtitleEntry> subtitles = new ArrayList<>();
            Object rawSubtitles = call.argument("subtitles");
            if (rawSubtitles instanceof List) {
                for (Object raw : (List<?>) rawSubtitles) {
                    SubtitleEntry subtitle = externalPlayerChannel.parseSubtitle(raw);
                    if (subtitle != null) {
                        subtitles.add(subtitle);
                    }
                }
            }
            // Read as Number so either an Integer or a Long from the channel works, e.g. 90000
            // becomes 90000L. A missing position starts at 0.
            Number position = (Number) call.argument("positionMs");
            startActivityForResult(ChannelDispatcher.buildPlayerIntent(
                    externalPlayerChannel.resolveUri((String) call.argument("uri")), (String) call.argument("package"),
                    position != null ? position.longValue() : 0L, (String) call.argument("title"), subtitles),
                    EXTERNAL_PLAYER_REQUEST_CODE);
            // The callback is kept on the dispatcher. onActivityResult takes and clears it, and
            // onDestroy fails it if it is still pending.
            externalPlayerChannel.secondary = result;
        });
    }

    // ==========================================================
    // MEMINFO MONITOR
    // ==========================================================

    public final AtlasDims readMemoryInfo() {
        // Fills a fresh MemoryInfo through ActivityManager and returns it paired with the manager.
        ActivityManager mgr = (ActivityManager) getSystemService("activity");
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        mgr.getMemoryInfo(memInfo);
        return new AtlasDims(mgr, memInfo);
    }

    // ==========================================================
    // TV FOCUS ANCHOR
    // ==========================================================

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each time the soft keyboard shows, d-pad keys get a fresh restart budget.
        getWindow().getDecorView().setOnApplyWindowInsetsListener((v, insets) -> {
            // Below API 30 visibility is not queried, so the keyboard counts as hidden and d-pad
            // interception stays off.
            boolean visible = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && insets.isVisible(WindowInsets.Type.ime());
            // The budget refills only on the hidden-to-visible edge, not on every insets pass
            // while the keyboard stays up.
            if (visible && !imeActive) {
                keyRestartBudget = KEY_RESTART_BUDGET;
            }
            imeActive = visible;
            // Passing the insets on keeps the default inset handling.
            return v.onApplyWindowInsets(insets);
        });
        boolean isTv = isCurrentDeviceTv();
        if (isTv) {
            View rawHost = findViewById(HostActivity.HOST_VIEW_ID);
            ViewGroup hostContainer = (rawHost instanceof ViewGroup) ? (ViewGroup) rawHost : null;
            if (hostContainer != null) {
                // FOCUS_AFTER_DESCENDANTS lets children, including the anchor added next, take
                // focus before the container does.
                hostContainer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                View anchorView = new FocusAnchorView(this, this, hostContainer);
                pipView = (FocusHolderView) anchorView;
                // A 1x1 size keeps the anchor in the layout so it can take focus while showing
                // almost nothing.
                ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(1, 1);
                hostContainer.addView(anchorView, params);
                // If the container already holds focus, focus moves to the anchor.
                if (hostContainer.isFocused()) {
                    anchorView.requestFocus();
                }
            }
        }
    }

    // ==========================================================
    // PIP STATE MANAGEMENT
    // ==========================================================

    @Override
    public final void onPictureInPictureModeChanged(boolean isInPipMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPipMode, newConfig);
        // Without an engine neither the channel nor the player plugin is told about the change.
        EngineHandle engine = host.engine;
        if (engine != null) {
            new ChannelClient(engine.dartRunner.messenger, pipChannelName).invokeMethod("onPipChanged", Boolean.valueOf(isInPipMode), null);
            // Looks the player plugin up by class in the registry map; if it is absent or of
            // another type, only the channel is notified.
            EnginePlugin plugin = (EnginePlugin) ((HashMap) engine.pluginRegistry.pluginsByClass).get(PlayerRef.class);
            PlayerRef player = plugin instanceof PlayerRef ? (PlayerRef) plugin : null;
            if (player != null) {
                Activity a = player.activity;
                if (a != null) {
                    // The notice runs on the player's own activity UI thread. Nothing is sent if
                    // that activity is null.
                    a.runOnUiThread(new PipModeNotifier(player, isInPipMode));
                }
            }
        }
    }

    // ==========================================================
    // PIP USER LEAVE HINT (AUTO-PIP)
    // ==========================================================

    @Override
    public final void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Runs only on API 26–30. Below 26 the PiP API does not exist, and from 31 on,
        // setAutoPipReady has already given the system params with auto-enter enabled.
        if (isPipSupported() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // Auto-PiP also needs the app-op permission; without it leaving the app does nothing
            // here.
            if (!autoPipReady || !hasPipPermission()) return;
            try {
                EngineHandle engine = host.engine;
                if (engine != null) {
                    DartRunner plugins = engine.dartRunner;
                    if (plugins != null) {
                        MessageRelay dart = plugins.messenger;
                        if (dart != null) {
                            // The engine is told before PiP is entered, and each missing link in
                            // the chain skips only this notice.
                            new ChannelClient(dart, pipChannelName).invokeMethod("onAutoPipEntering", null, null);
                        }
                    }
                }
                // Before API 31 auto-enter is not available, so PiP is entered manually here.
                enterPictureInPictureMode(buildPipParams(pipWidth, pipHeight, null));
            } catch (Exception e) {
                // A failure is logged only, so leaving the app carries on normally.
                Log.w("VyseMainActivity", "Failed to enter auto-PiP", e);
            }
        }
    }

    // ==========================================================
    // KEYBOARD D-PAD HANDLING
    // ==========================================================

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Intercepts only while the keyboard was last seen visible and restart budget remains.
        if (imeActive && keyRestartBudget > 0) {
            int key = event.getKeyCode();
            // Key codes 22, 21, 19, 20 and 23 are DPAD_RIGHT, DPAD_LEFT, DPAD_UP, DPAD_DOWN and
            // DPAD_CENTER.
            if (key == 22 || key == 21 || key == 19 || key == 20 || key == 23) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    WindowInsets insets = getWindow().getDecorView().getRootWindowInsets();
                    // Checks the live insets, because imeActive only changes when an insets
                    // callback arrives.
                    if (insets != null && insets.isVisible(WindowInsets.Type.ime())) {
                        // Action 0 is ACTION_DOWN. Only a first press counts toward a restart, not
                        // key-ups or auto-repeats.
                        if (event.getAction() == 0 && event.getRepeatCount() == 0) {
                            long now = SystemClock.uptimeMillis();
                            // Throttle: presses at 5000 and 5600 ms restart input once, and a
                            // press at 6100 ms restarts again and spends more budget.
                            if (now - lastKeyRestartTime >= 1000) {
                                lastKeyRestartTime = now;
                                keyRestartBudget--;
                                View editorView = findViewById(HostActivity.HOST_VIEW_ID);
                                if (editorView != null) {
                                    InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
                                    imm.restartInput(editorView);
                                }
                            }
                        }
                        // Every d-pad event reaching this point is consumed while the keyboard is
                        // visible, including throttled presses, ups and repeats.
                        return true;
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    // ==========================================================
    // METHOD CALL HANDLER
    // ==========================================================

    public static void handleMethodCall(MainActivity activity, ChannelCall call, final ResultCallback result) {
        // A null or unknown method name ends at notImplemented.
        if (call.method != null) {
            switch (call.method) {
                case "isSupported":
                    // Reports false before API 26, on TV devices or when the PiP feature is
                    // missing.
                    result.success(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && activity.isPipSupported());
                    return;
                case "enter":
                    // The checks run in order, and each failure is answered with success and a map
                    // of success false plus an errorCode, never as a channel error.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        result.success(MapUtils.mapOf(new AtlasDims[]{new AtlasDims("success", false), new AtlasDims("errorCode", "android_version")}));
                        return;
                    }
                    if (!activity.isPipSupported()) {
                        result.success(MapUtils.mapOf(new AtlasDims[]{new AtlasDims("success", false), new AtlasDims("errorCode", "not_supported")}));
                        return;
                    }
                    if (!activity.hasPipPermission()) {
                        result.success(MapUtils.mapOf(new AtlasDims[]{new AtlasDims("success", false), new AtlasDims("errorCode", "permission_disabled")}));
                        return;
                    }
                    try {
                        Integer width = (Integer) call.argument("width");
                        // A missing width or height falls back to 16:9; buildPipParams then clamps
                        // the ratio.
                        int eW = width != null ? width : 16;
                        Integer height = (Integer) call.argument("height");
                        int eH = height != null ? height : 9;
                        // With width 1 and height 4 the ratio 0.25 is below the lower bound, so
                        // PiP opens at 100:239.
                        boolean success = activity.enterPictureInPictureMode(buildPipParams(eW, eH, null));
                        result.success(success
                                ? Collections.singletonMap("success", true)
                                : MapUtils.mapOf(new AtlasDims[]{new AtlasDims("success", false), new AtlasDims("errorCode", "failed")}));
                    } catch (IllegalStateException e) {
                        // IllegalStateException is reported as not_supported. Any other exception
                        // is reported as unknown with its message.
                        result.success(MapUtils.mapOf(new AtlasDims[]{new AtlasDims("success", false), new AtlasDims("errorCode", "not_supported")}));
                    } catch (Exception e) {
                        Log.w("VyseMainActivity", "Failed to enter PiP", e);
                        result.success(MapUtils.mapOf(new AtlasDims[]{
                                new AtlasDims("success", false),
                                new AtlasDims("errorCode", "unknown"),
                                new AtlasDims("errorMessage", e.getMessage())}));
                    }
                    return;
                case "setAutoPipReady":
                    // When PiP is unsupported, the ready flag is forced off but the call still
                    // answers true.
                    if (!activity.isPipSupported()) {
                        activity.autoPipReady = false;
                        result.success(true);
                        return;
                    }
                    Boolean ready = (Boolean) call.argument("ready");
                    activity.autoPipReady = ready != null ? ready : false;
                    {
                        Integer width = (Integer) call.argument("width");
                        activity.pipWidth = width != null ? width : 16;
                        Integer height = (Integer) call.argument("height");
                        int pipH = height != null ? height : 9;
                        activity.pipHeight = pipH;
                        // On API 31+ the params with auto-enter are pushed at once. On older
                        // versions the stored values wait for onUserLeaveHint.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            try {
                                activity.setPictureInPictureParams(buildPipParams(activity.pipWidth, pipH, activity.autoPipReady));
                            } catch (Exception e) {
                                Log.w("VyseMainActivity", "Failed to set auto-PiP params", e);
                            }
                        }
                    }
                    // Answers true even if pushing the params failed; that failure is only logged.
                    result.success(true);
                    return;
            }
        }
        result.notImplemented();
    }

    /**
     * Clamps the aspect ratio to the range 100:239 to 239:100, and a non-positive side falls back
     * to 16:9. E.g. 21:9 (2.33) passes unchanged, while 32:9 (3.56) becomes 239:100.
     */
    public static PictureInPictureParams buildPipParams(int width, int height, Boolean autoEnterEnabled) {
        int minRatioW = 100;
        int minRatioH = 239;
        AtlasDims ratio;
        if (width > 0 && height > 0) {
            float ratioVal = (float) width / height;
            // 0.41841003 is 100/239, the lower bound matching the 100:239 ratio chosen below it.
            if (ratioVal < 0.41841003f) {
                ratio = new AtlasDims(minRatioW, minRatioH);
            } else if (ratioVal > 2.39f) {
                ratio = new AtlasDims(minRatioH, minRatioW);
            } else {
                ratio = new AtlasDims(width, height);
            }
        } else {
            ratio = new AtlasDims(16, 9);
        }
        int w = ((Number) ratio.first).intValue();
        int h = ((Number) ratio.second).intValue();
        PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder()
                .setAspectRatio(new Rational(w, h));
        // A null flag leaves auto-enter unset, as the enter call and onUserLeaveHint do.
        if (autoEnterEnabled != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setAutoEnterEnabled(autoEnterEnabled);
        }
        return builder.build();
    }

    public boolean isPipSupported() {
        PackageManager pm = getPackageManager();
        boolean isTv = isCurrentDeviceTv();
        // A TV device always reports false, even when it has the PiP feature.
        return !isTv && pm.hasSystemFeature("android.software.picture_in_picture");
    }

    private boolean isCurrentDeviceTv() {
        PackageManager pm = getPackageManager();
        Configuration config = getResources().getConfiguration();
        int modeType = config.uiMode & Configuration.UI_MODE_TYPE_MASK;
        // An automotive device never counts as TV. Otherwise a TV UI mode, a TV, leanback or
        // vendor TV feature, or the lack of a touchscreen is enough.
        return !pm.hasSystemFeature("android.hardware.type.automotive")
                && (modeType == Configuration.UI_MODE_TYPE_TELEVISION
                || pm.hasSystemFeature("android.hardware.type.television")
                || pm.hasSystemFeature("android.software.leanback")
                || pm.hasSystemFeature("amazon.hardware.fire_tv")
                || !pm.hasSystemFeature("android.hardware.touchscreen"));
    }

    public boolean hasPipPermission() {
        AppOpsManager appOps = (AppOpsManager) getSystemService("appops");
        // checkOpNoThrow returns the op mode for this app's uid. Only MODE_ALLOWED counts, so
        // default, ignored or errored modes all mean no permission.
        int mode = appOps.checkOpNoThrow("android:picture_in_picture", getApplicationInfo().uid, getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    // ==========================================================
    // ACTIVITY RESULTS (VOICE SEARCH / EXTERNAL PLAYER)
    // ==========================================================

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SPEECH_REQUEST_CODE) {
            String spokenText = null;
            // Result code -1 is RESULT_OK. A cancel or missing data answers the call with null.
            if (resultCode == -1 && data != null) {
                ArrayList<String> results = data.getStringArrayListExtra("android.speech.extra.RESULTS");
                if (results != null) {
                    // Only the first recognition candidate is returned.
                    spokenText = (String) ListUtils.firstOrNull(results);
                }
            }
            ResultCallback speechResult = pendingSpeechResult;
            if (speechResult != null) {
                speechResult.success(spokenText);
            }
            // Cleared after answering, so a later speech result has no callback to reach.
            pendingSpeechResult = null;
            return;
        }
        if (requestCode != EXTERNAL_PLAYER_REQUEST_CODE) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // The callback is taken and cleared before answering, so a repeated result logs a warning
        // instead of answering twice.
        ResultCallback playerResult = (ResultCallback) externalPlayerChannel.secondary;
        externalPlayerChannel.secondary = null;
        if (playerResult == null) {
            Log.w("ExternalPlayerChannel", "Result received without a pending channel call");
            return;
        }
        Bundle extras = data != null ? data.getExtras() : null;
        // Each value is null when none of the dispatcher's key lists matches an extra or when
        // there is no data.
        Long positionMs = ChannelDispatcher.readLong(extras, ChannelDispatcher.POSITION_KEYS);
        Long durationMs = ChannelDispatcher.readLong(extras, ChannelDispatcher.DURATION_KEYS);
        String action = data != null ? data.getAction() : null;
        // Completion depends on the action. For the first action the end_by extra must equal
        // "playback_completion"; for the second, the result code must be 1.
        boolean playbackCompleted = ObjectUtils.areEqual(action, "com.mxtech.intent.result.VIEW")
                ? ObjectUtils.areEqual(extras != null ? extras.getString("end_by") : null, "playback_completion")
                : ObjectUtils.areEqual(action, "net.gtvbox.videoplayer.result") && resultCode == 1;
        // An error is flagged only for the second action with result code 4.
        boolean playbackError = ObjectUtils.areEqual(action, "net.gtvbox.videoplayer.result") && resultCode == 4;
        // Every answer reports launched as true, even when the player was cancelled or sent no
        // data.
        playerResult.success(MapUtils.mapOf(new AtlasDims[]{
                new AtlasDims("launched", Boolean.TRUE),
                new AtlasDims("resultCode", resultCode),
                new AtlasDims("resultOk", resultCode == -1),
                new AtlasDims("action", action),
                new AtlasDims("positionMs", positionMs),
                new AtlasDims("durationMs", durationMs),
                new AtlasDims("playbackCompleted", playbackCompleted),
                new AtlasDims("playbackError", playbackError)}));
    }

    // ==========================================================
    // LIFECYCLE
    // ==========================================================

    @Override
    public final void onStart() {
        super.onStart();
        isStarted = true;
        // After a stop on a TV device, the refresh is posted through the anchor's message queue
        // rather than run inline.
        if (needsViewRefresh) {
            View tv = pipView;
            if (tv != null) {
                tv.post(new IndexedRunnable(2, this, tv));
            }
        }
    }

    @Override
    public final void onStop() {
        isStarted = false;
        if (isCurrentDeviceTv()) {
            // Only TV devices mark the anchor for a refresh on the next start.
            needsViewRefresh = true;
        }
        super.onStop();
    }

    // ==========================================================
    // CLEANUP
    // ==========================================================

    @Override
    public final void onDestroy() {
        // A player call still waiting gets an ACTIVITY_DESTROYED error, and the slot is cleared,
        // before teardown.
        ResultCallback pendingPlayerResult = (ResultCallback) externalPlayerChannel.secondary;
        if (pendingPlayerResult != null) {
            pendingPlayerResult.error("ACTIVITY_DESTROYED", "Activity was destroyed while external player was active", null);
        }
        externalPlayerChannel.secondary = null;
        super.onDestroy();
    }
}
