/*
 * Connects a Flutter-style method channel to two playback engines: an exo-based PlayerCore and an
 * mpv-backed MpvPlayerCore. isMpv records which of them the last "open" handed the session to.
 * Calls arrive in onMethodCall, and most become tasks posted to the main-thread handler; mpv
 * replies are wrapped by onMain so they land there too. Events go out through PlayerEvents, and
 * setProperty caches values so that only changes are sent; each open clears that cache. "init"
 * must come before any mpv URL or mpv-only call. currentToken and coreOwner let later work tell
 * stale requests from current ones.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.beldevex.mpv.MpvPlayer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's player plugin. Dart drives it on "vyse/player"; each call becomes a player task
 * posted to the main thread. Its events (mpv-style property changes, playback events, logs) reach
 * Dart on "vyse/player/events".
 */
public final class PlayerRef implements EnginePlugin {
    public static final String CHANNEL = "vyse/player";
    public static final String EVENTS_CHANNEL = "vyse/player/events";
    /** A URL that plays through mpv: mpv://<what mpv opens>. */
    public static final String MPV_SCHEME = "mpv://";

    /** Where replies are posted: the main thread. */
    public static final class Host {
        /**
         * The handler is bound to the main looper explicitly, so posts reach the main thread
         * whichever thread built the plugin.
         */
        public final Handler handler = new Handler(Looper.getMainLooper());
    }

    public final Host host = new Host();
    public Activity activity;
    public boolean inPip;
    public PlayerCore core;
    public MpvPlayerCore mpv;
    /** Whether the current session plays through mpv. */
    public boolean isMpv;
    public PlayerEvents events;
    /** Counts open requests; work for an older one is dropped. */
    public int currentToken;
    /** Who asked for the current cores (the "token" of init and open); dispose from anyone else is stale. */
    public Long coreOwner;
    /** Where an mpv fallback resumes. */
    public String fallbackUrl;
    public long fallbackPositionMs;

    /** Builds the mpv core for an activity. */
    public interface MpvFactory {
        MpvPlayerCore create(Activity activity);
    }

    /**
     * Replaceable before init, which calls it only when no mpv core exists yet.
     */
    public MpvFactory mpvFactory = MpvPlayerCore::new;
    /**
     * Holds the last value emitted for each property name, for setProperty's change check; it is
     * cleared on each open so a new session reports every property again.
     */
    private final Map<String, Object> properties = new HashMap<>();
    private ChannelClient channel;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // init and open pass this activity to the cores they create; after detach it is null.
        activity = binding.getActivity();
        // Kind 2 keeps the events sent before Dart listens and replays them when it does.
        ChannelDispatcher stream = new ChannelDispatcher(2);
        new StreamChannel(binding.getBinaryMessenger(), EVENTS_CHANNEL).setStreamHandler(stream);
        events = new PlayerEvents(stream);
        // Method calls are routed only after events exists, so anything emitted while handling a
        // call has a target.
        channel = new ChannelClient(binding.getBinaryMessenger(), CHANNEL);
        channel.setMethodCallHandler(this::onMethodCall);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // The handler is unhooked first, so no call arrives while the cores are being released.
        channel.setMethodCallHandler(null);
        release(false);
        activity = null;
    }

    private void onMethodCall(ChannelCall call, ResultCallback result) {
        switch (call.method) {
            case "init": {
                // init records the caller's token as owner even when it then replies at once.
                coreOwner = longArgument(call, "token");
                // mpv is created once. A second init on an initialized core replies true
                // immediately, while one on a created but not yet initialized core calls start
                // again.
                if (mpv == null) {
                    mpv = mpvFactory.create(activity);
                    mpv.eventListener = new MpvEventBridge(this, mpv);
                } else if (mpv.initialized) {
                    result.success(true);
                    return;
                }
                mpv.start(onMain(result));
                return;
            }
            case "open": {
                Number startMs = (Number) call.argument("startMs");
                String url = (String) call.argument("url");
                // Each open bumps the token, so work queued under an earlier value, such as a
                // fallback task, can see it is stale.
                currentToken++;
                coreOwner = longArgument(call, "token");
                if (url != null && url.startsWith(MPV_SCHEME)) {
                    if (mpv == null || !mpv.initialized) {
                        result.error("MPV_NOT_INITIALIZED", "Call init first", null);
                        return;
                    }
                    // Stops the exo core only when switching away from it, and keeps the object
                    // for reuse.
                    if (!isMpv && core != null) {
                        core.stopPlayback(false, false);
                    }
                    isMpv = true;
                    properties.clear();
                    loadMpv(url.substring(MPV_SCHEME.length()), startMs != null ? startMs.longValue() : 0L, result);
                    return;
                }
                // The exo core is created lazily and kept across opens until release nulls it.
                if (core == null) {
                    core = new PlayerCore(activity, this);
                }
                // Switching back from mpv sends a plain stop but leaves mpv initialized for a
                // later mpv open.
                if (isMpv && mpv != null) {
                    mpv.command(new String[] {"stop"}, new CommandArgs(null, 0));
                }
                isMpv = false;
                properties.clear();
                // The reply does not wait for playback to start.
                core.open((String) call.argument("url"), (String) call.argument("fallbackUrl"),
                        startMs != null ? startMs.longValue() : 0L, (String) call.argument("subtitlePath"));
                result.success(null);
                return;
            }
            case "pause":
            case "play":
                // With mpv active, pause and play go through requestPause and answer via onMain;
                // otherwise a main-thread task handles them.
                if (isMpv && mpv != null) {
                    MpvPlayerCore core = mpv;
                    ResultCallback reply = onMain(result);
                    // Unboxes the Kotlin Result: a failure replies MPV_ERROR with its message, and
                    // a success replies null.
                    ResultCallback2 answer = outcome -> {
                        Throwable error = KotlinResults.exceptionOrNull_impl(KotlinResults.unbox_impl((kotlin.Result<?>) outcome));
                        if (error != null) {
                            reply.error("MPV_ERROR", error.getMessage(), null);
                        } else {
                            reply.success(null);
                        }
                        return kotlin.Unit.INSTANCE;
                    };
                    boolean pause = call.method.equals("pause");
                    // Snapshot of mpv's focusGeneration taken when the call arrives, handed to the
                    // follow-up task for play.
                    CoreSnapshot arrival = new CoreSnapshot(core.focusGeneration, null, null);
                    // Pause replies straight from answer; play first runs PlayerActionTask with
                    // the arrival snapshot and gives it answer to reply through.
                    core.requestPause(pause, pause ? answer : outcome -> new PlayerActionTask(core, answer, arrival, 1).get());
                    return;
                }
                host.handler.post(new PluginCallbackTask(this, result, call.method.equals("pause") ? 0 : 1));
                return;
            case "seek":
                // seek, setSpeed and setResizeMode differ only in their argument and the kind
                // number the task gets; a missing positionMs is passed as null.
                host.handler.post(new CallbackTask(this, longArgument(call, "positionMs"), result, 8));
                return;
            case "setSpeed":
                // speed and mode are unboxed here, so a missing argument throws a
                // NullPointerException on this thread instead of replying.
                host.handler.post(new CallbackTask(this, ((Number) call.argument("speed")).doubleValue(), result, 7));
                return;
            case "setResizeMode":
                host.handler.post(new CallbackTask(this, ((Number) call.argument("mode")).intValue(), result, 9));
                return;
            case "setProperty":
            case "pin":
            case "videoSetup":
            case "setVideoRect":
            case "setSurface":
                // These calls need an initialized mpv core; MpvCalls.handle gets the whole call
                // and a main-thread reply.
                if (mpv == null || !mpv.initialized) {
                    result.error("MPV_NOT_INITIALIZED", "Call init first", null);
                    return;
                }
                MpvCalls.handle(this, mpv, call, onMain(result));
                return;
            case "dispose":
                // dispose passes the caller's token, which coreOwner exists to be compared with.
                host.handler.post(() -> new PlayerActionTask(this, longArgument(call, "token"), result, 0).get());
                return;
            case "stats":
                // isMpv is read when the call arrives, not when the task runs.
                host.handler.post(new PluginCallbackTask(this, result, isMpv ? 2 : 4));
                return;
            case "stop":
                host.handler.post(new PluginCallbackTask(this, result, 3));
                return;
            case "setAudioPassthrough":
                // enabled is passed as a Boolean and is null when absent.
                host.handler.post(new AudioPrefsUpdater(this, (Boolean) call.argument("enabled"), result, 0));
                return;
            case "setLoudnessNormalization":
                host.handler.post(new AudioPrefsUpdater(this, (Boolean) call.argument("enabled"), result, 1));
                return;
            default:
                result.notImplemented();
        }
    }

    /** Releases both cores; mpv's close runs on its own thread. */
    public void release(boolean keepEvents) {
        // Each core is nulled after release, so a second release does nothing and a later open or
        // init builds new ones.
        if (core != null) {
            core.release();
            core = null;
        }
        if (mpv != null) {
            mpv.dispose(null);
            mpv = null;
        }
        isMpv = false;
        coreOwner = null;
    }

    /** Loads a URL into mpv; the reply is the state the preload hook applied. */
    public void loadMpv(String url, long startMs, ResultCallback result) {
        // A null result loads with no reply; otherwise the reply goes through onMain.
        MpvCalls.load(mpv, url, startMs, result != null ? onMain(result) : null);
    }

    /** The exo core gave up: mpv takes the session over at the fallback URL. */
    public void fallBackToMpv(String url, long positionMs, int errorCode) {
        fallbackUrl = url.startsWith(MPV_SCHEME) ? url.substring(MPV_SCHEME.length()) : url;
        fallbackPositionMs = positionMs;
        // Any existing mpv core is disposed, leaving mpv null before the fallback task runs.
        if (mpv != null) {
            mpv.dispose(null);
            mpv = null;
        }
        // Passes the token as of now; if a newer open bumps currentToken before the task runs, the
        // two differ.
        host.handler.post(new MpvFallbackTask(currentToken, this, errorCode, core != null ? core.listener : null));
    }

    /** The session ended in an error Dart hears as end-file. */
    public void reportFailure(int errorCode, Exception error, String message) {
        // e.g. message "Load failed" with error text "timeout" sends "Load failed: timeout"; a
        // null error message gives "Load failed: null".
        Log.w("ExoPlayerPlugin", message, error);
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("reason", "error");
        event.put("error", message + ": " + error.getMessage());
        event.put("code", errorCode);
        events.emit("end-file", event);
    }

    /** Answers on the main thread, as the engine wants. */
    public ResultCallback onMain(ResultCallback result) {
        // Every reply is posted, even when already on the main thread, so it runs after the
        // current message.
        return new ResultCallback() {
            @Override
            public void success(Object value) {
                host.handler.post(() -> result.success(value));
            }

            @Override
            public void error(String code, String message, Object details) {
                host.handler.post(() -> result.error(code, message, details));
            }

            @Override
            public void notImplemented() {
                host.handler.post(result::notImplemented);
            }
        };
    }

    /**
     * Missing arguments give null, and any Number is narrowed to long, so 2.9 becomes 2.
     */
    private static Long longArgument(ChannelCall call, String name) {
        Number value = (Number) call.argument(name);
        return value != null ? value.longValue() : null;
    }

    /** An mpv-style property: Dart hears "property-change" only when the value changed. */
    public void setProperty(Object value, String name) {
        // Skips only a cached name with an equal value, so a first null still emits; e.g. setting
        // volume to 50 twice emits once.
        if (properties.containsKey(name) && ObjectUtils.areEqual(properties.get(name), value)) {
            return;
        }
        properties.put(name, value);
        Map<String, Object> change = new LinkedHashMap<>();
        change.put("name", name);
        change.put("value", value);
        events.emit("property-change", change);
    }

    /** What mpv reports of its playback; throws when mpv is not playing. */
    public Map<String, Object> collectMpvStats() {
        // mpv is read once, so the null check and the reads see the same core.
        MpvPlayerCore mpvCore = mpv;
        MpvPlayer player = mpvCore != null ? mpvCore.player : null;
        if (player == null) {
            throw new IllegalStateException("mpv is not playing");
        }
        Map<String, Object> stats = new LinkedHashMap<>();
        // The LinkedHashMap keeps these names in this order, with playerType added last.
        for (String name : new String[] {"path", "time-pos", "duration", "hwdec-current", "video-codec", "audio-codec-name"}) {
            stats.put(name, player.getProperty(name));
        }
        stats.put("playerType", "mpv");
        return stats;
    }
}
