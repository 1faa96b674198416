package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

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

    /** Where replies are posted: the main thread. */
    public static final class Host {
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
    private final Map<String, Object> properties = new HashMap<>();
    private ChannelClient channel;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        activity = binding.getActivity();
        // Kind 2 keeps the events sent before Dart listens and replays them when it does.
        ChannelDispatcher stream = new ChannelDispatcher(2);
        new StreamChannel(binding.getBinaryMessenger(), EVENTS_CHANNEL).setStreamHandler(stream);
        events = new PlayerEvents(stream);
        channel = new ChannelClient(binding.getBinaryMessenger(), CHANNEL);
        channel.setMethodCallHandler(this::onMethodCall);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        if (core != null) {
            core.release();
            core = null;
        }
        activity = null;
    }

    private void onMethodCall(ChannelCall call, ResultCallback result) {
        switch (call.method) {
            case "open": {
                Number startMs = (Number) call.argument("startMs");
                if (core == null) {
                    core = new PlayerCore(activity, this);
                }
                isMpv = false;
                properties.clear();
                core.open((String) call.argument("url"), (String) call.argument("fallbackUrl"),
                        startMs != null ? startMs.longValue() : 0L, (String) call.argument("subtitlePath"));
                result.success(null);
                return;
            }
            case "pause":
                host.handler.post(new PluginCallbackTask(this, result, 0));
                return;
            case "play":
                host.handler.post(new PluginCallbackTask(this, result, 1));
                return;
            case "stats":
                host.handler.post(new PluginCallbackTask(this, result, isMpv ? 2 : 4));
                return;
            case "stop":
                host.handler.post(new PluginCallbackTask(this, result, 3));
                return;
            case "setAudioPassthrough":
                host.handler.post(new AudioPrefsUpdater(this, (Boolean) call.argument("enabled"), result, 0));
                return;
            case "setLoudnessNormalization":
                host.handler.post(new AudioPrefsUpdater(this, (Boolean) call.argument("enabled"), result, 1));
                return;
            default:
                result.notImplemented();
        }
    }

    /** An mpv-style property: Dart hears "property-change" only when the value changed. */
    public void setProperty(Object value, String name) {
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
        MpvPlayerCore mpvCore = mpv;
        MpvPlayer player = mpvCore != null ? mpvCore.player : null;
        if (player == null) {
            throw new IllegalStateException("mpv is not playing");
        }
        Map<String, Object> stats = new LinkedHashMap<>();
        for (String name : new String[] {"path", "time-pos", "duration", "hwdec-current", "video-codec", "audio-codec-name"}) {
            stats.put(name, player.getProperty(name));
        }
        stats.put("playerType", "mpv");
        return stats;
    }
}
