package unnamed;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.sellafen.libass.AssRender;
import com.sellafen.libass.AssTrack;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.chromium.net.CronetEngine;

/**
 * The app's ExoPlayer-backed player core. Each {@link #open} starts a new session: the engine's
 * events carry the session id as their tag, and AudioEventListener drops events of any other
 * session. State reaches Dart as mpv-style properties and events through the player plugin.
 */
public final class PlayerCore {
    /** An HTTP status in an error text, such as "Response code: 404" or "HTTP 500". */
    public static final Pattern STATUS_CODE_PATTERN = Pattern.compile("(?:Response code|HTTP)[: ]+(\\d{3})");

    /** The process's Cronet engine, once built; cronetUnavailable once no provider could build one. */
    public static CronetEngine cronetEngine;
    public static boolean cronetUnavailable;
    public static final Object engineLock = new Object();

    public final Activity activity;
    public final PlayerRef playerRef;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final AudioEventListener listener;
    public PlayerEngine exoPlayer;
    public boolean released;
    public boolean visible = true;
    public boolean active;

    // The session
    public int sessionId;
    public String url;
    /** The side-loaded SSA/ASS file, or null; a restart loads it again. */
    public String subtitlePath;
    /** What loads http(s) URLs: Cronet when a provider builds an engine, else the platform. */
    public String httpStack;
    public String fallbackMpvUrl;
    public boolean fallbackAttempted;
    public boolean stoppedByUser;
    public boolean loading;
    public long startRealtime;
    public Long firstFrameMs;
    public boolean firstFrameRendered;
    public boolean frameRendered;
    public long lastFrameMs;
    public int lastFrameCount;
    public long durationUs = PlayerEngine.TIME_UNSET;
    public long maxEndPosition;
    public long expectedPosition;
    public Integer lastEndErrorCode;
    public Boolean playWhenReady;
    public boolean lastPlayWhenReady;
    public long lastPlayingChangeMs;
    public int bufferingCount;
    public boolean ignoringBuffering;
    public float playbackSpeed = 1f;

    // Stalls and watchdogs
    public Runnable pendingStallCheck;
    public int stallState;
    public int stallBaselineFrames;
    public long stallBaselinePosition;
    public int recoveryCount;
    public boolean recoveryCapLogged;
    public ResumeStallTask stallTimer;
    public DecoderHangWatchdog decoderHangWatchdog;
    private final Runnable playbackTimer = this::onPlaybackTick;

    // Decoders and formats
    public MediaFormat2 decoderFormat;
    public MediaFormat2 audioFormat;
    public String decoderName;
    public String currentDecoderName;
    public boolean nativeDvConfirmed;
    public DolbyVisionMode dolbyVisionMode = DolbyVisionMode.DISABLED;

    // Audio
    public VideoParams audioParams;
    public String sinkError;
    public boolean audioSessionEnabled;
    public boolean audioPassthroughEnabled;
    public boolean audioErrorRetried;
    public boolean loudnessNormalizationEnabled;
    public final AudioNormalizer normalizer = new AudioNormalizer();
    public Map<String, Object> currentState = new HashMap<>();
    public Object lastOutput;
    public boolean reuseDisabled;
    public boolean warnedDecodedPcm;
    public boolean tunnelingForced;
    public boolean tunneling = true;
    public int audioReconfigurations;

    // Subtitles
    public final AssHandler assHandler = new AssHandler();
    public SurfaceAtlasRenderer subtitleRenderer;
    /** The view video is shown in; subtitles are inset to where the video sits in it. */
    public final View view;
    public float scaleFactor = 1f;
    public int[] insetsCache;
    public InsetsListener insetsListener;
    public final ResizeController resizeController = new ResizeController();
    /** The overlay layers over the video, when the app adds them. */
    public View primaryLayer;
    public View secondaryLayer;
    private Surface subtitleSurface;

    /** Creates the engine on the TV renderers factory and attaches AudioEventListener to it. */
    public PlayerCore(Activity activity, PlayerRef playerRef) {
        this.activity = activity;
        this.playerRef = playerRef;
        this.view = activity.findViewById(HostActivity.HOST_VIEW_ID);
        TvRenderersFactory renderersFactory = new TvRenderersFactory(activity);
        renderersFactory.logger = this::log;
        renderersFactory.renderLogger = this::log;
        renderersFactory.trackSelector = new TrackSelectorImpl();
        renderersFactory.bandwidthMeter = new BandwidthMeterImpl();
        this.exoPlayer = new PlayerEngine(renderersFactory);
        exoPlayer.subtitleParserFactory = new ChannelDispatcher(assHandler);
        this.listener = new AudioEventListener(this);
        exoPlayer.addListener(listener);
    }

    /** Starts a new session for the URL; startMs > 0 resumes there; subtitlePath is an SSA/ASS file or null. */
    public void open(String url, String fallbackMpvUrl, long startMs, String subtitlePath) {
        stopWatchdog();
        resetStallState();
        stopPlaybackTimer();
        sessionId++;
        this.url = url;
        this.subtitlePath = subtitlePath;
        this.fallbackMpvUrl = fallbackMpvUrl;
        fallbackAttempted = false;
        stoppedByUser = false;
        loading = true;
        startRealtime = SystemClock.elapsedRealtime();
        firstFrameMs = null;
        firstFrameRendered = false;
        frameRendered = false;
        lastFrameCount = 0;
        maxEndPosition = 0;
        lastEndErrorCode = null;
        bufferingCount = 0;
        ignoringBuffering = true;
        recoveryCount = 0;
        recoveryCapLogged = false;
        audioErrorRetried = false;
        decoderFormat = null;
        expectedPosition = startMs;
        playerRef.setProperty(url, "path");
        playerRef.setProperty(Boolean.FALSE, "eof-reached");
        exoPlayer.setMediaItem(url, sessionId, subtitlePath);
        if (startMs > 0) {
            exoPlayer.seekTo(startMs);
        }
        playWhenReady = Boolean.TRUE;
        exoPlayer.setPlayWhenReady(true);
        exoPlayer.prepare();
        setActive(true, false);
        log("info", "player", "Session " + sessionId + ": " + url);
        if (url.startsWith("http://") || url.startsWith("https://")) {
            CronetEngine cronet = CronetEngineFactory.getCronetEngine(activity);
            httpStack = cronet != null ? "cronet " + cronet.getVersionString() : "platform";
            log("info", "http", "HTTP stack: " + httpStack);
        }
    }

    /** The session an engine event belongs to, or null when it carries none. */
    public static Integer getSessionId(PlayerCore core, PlayerSession session) {
        return session != null && session.tag instanceof Integer ? (Integer) session.tag : null;
    }

    /** Logs under "ExoPlayerCore" and sends the line to Dart as mpv's log-message event. */
    public void log(String level, String tag, String message) {
        int priority = "error".equals(level) ? Log.ERROR : "warn".equals(level) ? Log.WARN
                : "info".equals(level) ? Log.INFO : Log.DEBUG;
        Log.println(priority, "ExoPlayerCore", "[" + tag + "] " + message);
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("prefix", tag);
        event.put("level", level);
        event.put("text", message);
        playerRef.events.emit("log-message", event);
    }

    // ---------------------------------------------------------------- state

    public void resetStallState() {
        if (pendingStallCheck != null) {
            handler.removeCallbacks(pendingStallCheck);
            pendingStallCheck = null;
        }
        stallState = 0;
        stallBaselineFrames = 0;
        stallBaselinePosition = 0;
    }

    public void stopWatchdog() {
        if (stallTimer != null) {
            handler.removeCallbacks(stallTimer);
            stallTimer = null;
        }
        if (decoderHangWatchdog != null) {
            handler.removeCallbacks(decoderHangWatchdog);
            decoderHangWatchdog = null;
        }
    }

    /** The session is no longer loading: it plays, or it ended in an error. */
    public void markReady() {
        loading = false;
    }

    public void clearEndState() {
        playerRef.setProperty(Boolean.FALSE, "eof-reached");
    }

    /** Notes whether the engine wants to play; with notify, Dart hears it as "pause". */
    public void updatePlayWhenReadyState(boolean notify) {
        lastPlayWhenReady = exoPlayer != null && exoPlayer.getPlayWhenReady();
        if (notify) {
            playerRef.setProperty(!lastPlayWhenReady, "pause");
        }
    }

    /** Every 500 ms while ready: time-pos, duration, and when the last frame was rendered. */
    public void startPlaybackTimer() {
        handler.removeCallbacks(playbackTimer);
        onPlaybackTick();
    }

    public void stopPlaybackTimer() {
        handler.removeCallbacks(playbackTimer);
    }

    private void onPlaybackTick() {
        PlayerEngine engine = exoPlayer;
        if (engine == null || released) {
            return;
        }
        long position = engine.getPosition();
        maxEndPosition = Math.max(maxEndPosition, position);
        durationUs = engine.durationMs;
        DecoderInfo counters = engine.decoderInfo;
        if (counters != null && counters.frameCount != lastFrameCount) {
            lastFrameCount = counters.frameCount;
            lastFrameMs = System.currentTimeMillis();
        }
        playerRef.setProperty(position / 1000.0, "time-pos");
        if (subtitleRenderer == null) {
            startSubtitles();
        }
        if (subtitleRenderer != null) {
            subtitleRenderer.slotManager.requestFrame(position * 1000L, 500_000L);
        }
        if (durationUs != PlayerEngine.TIME_UNSET) {
            playerRef.setProperty(durationUs / 1000.0, "duration");
        }
        handler.postDelayed(playbackTimer, 500L);
    }

    /** Renders the first ASS track once there is one, onto the subtitle surface, each tick. */
    private void startSubtitles() {
        AssTrack track;
        synchronized (assHandler) {
            if (assHandler.tracks.isEmpty()) {
                return;
            }
            track = assHandler.tracks.values().iterator().next();
        }
        subtitleSurface = new Surface(new SurfaceTexture(false));
        RenderHost host = new RenderHost();
        host.track = track;
        host.assRender = new AssRender();
        host.assRender.renderTarget = subtitleSurface;
        subtitleRenderer = new SurfaceAtlasRenderer(subtitleSurface, 1920, 3, host, false, 60f);
        log("info", "subtitles", "Rendering ASS subtitles");
        layoutSubtitles();
    }

    /** Insets the subtitles to where the video sits in the view. */
    public void layoutSubtitles() {
        MediaFormat2 video = exoPlayer != null ? exoPlayer.queuedFormat : null;
        if (subtitleRenderer != null && video != null && video.width > 0 && video.height > 0) {
            handler.post(new CallbackTask(this, new VideoSize(video.width, video.height, 1f), subtitleRenderer.renderHost, 5));
        }
    }

    /** The width of a pixel relative to its height; an unknown ratio counts as square. */
    public float effectivePixelRatio(float pixelRatio, int width, int height) {
        return pixelRatio > 0f ? pixelRatio : 1f;
    }

    /** Shows an overlay layer as the update says. */
    public static void applyOverlay(View layer, OverlayData update) {
        layer.setVisibility(update.visible ? View.VISIBLE : View.GONE);
        layer.setAlpha(update.alpha);
    }

    public void seekTo(Long positionMs) {
        expectedPosition = positionMs;
        if (exoPlayer != null) {
            exoPlayer.seekTo(positionMs);
        }
    }

    /** The playback position in ms. */
    public long elapsedSinceStart() {
        return exoPlayer != null ? exoPlayer.getPosition() : expectedPosition;
    }

    /** Stops the engine; byUser marks a stop that must not be reported as the end of the file. */
    public void stopPlayback(boolean byUser, boolean keepRequest) {
        stoppedByUser = byUser;
        stopPlaybackTimer();
        if (!keepRequest) {
            playWhenReady = null;
        }
        if (exoPlayer != null) {
            exoPlayer.stop();
        }
    }

    /** Keeps the screen on while active; clearRequest also forgets the requested play state. */
    public void setActive(boolean active, boolean clearRequest) {
        this.active = active;
        if (clearRequest) {
            playWhenReady = null;
        }
        if (active) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        playerRef.setProperty(visible, "vid-visible");
    }

    public void release() {
        released = true;
        stopWatchdog();
        resetStallState();
        stopPlayback(true, false);
        setActive(false, true);
        exoPlayer.release();
        exoPlayer = null;
        if (subtitleRenderer != null) {
            subtitleRenderer.slotManager.release();
            subtitleRenderer.renderer.release();
            subtitleSurface.release();
            subtitleRenderer = null;
        }
    }

    // ---------------------------------------------------------------- errors and fallback

    /** Ends the session with an error, if it is still the current one. */
    public void fail(int session, String message, String code) {
        if (session != sessionId) {
            return;
        }
        markReady();
        log("error", "player", "Playback failed: " + message + (code != null ? " (" + code + ")" : ""));
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("reason", "error");
        event.put("error", message);
        event.put("code", code);
        playerRef.events.emit("end-file", event);
    }

    /**
     * Hands the session to mpv: Dart hears a "fallback" event with the mpv URL, where playback
     * stood, and why.
     */
    public void reportError(int session, String fallbackUrl, long positionMs, boolean playWhenReady, String message,
            String category, String summary) {
        if (session != sessionId || fallbackUrl == null) {
            return;
        }
        fallbackAttempted = true;
        stopPlayback(false, false);
        log("warn", "fallback", "Falling back to mpv (" + category + "): " + (summary != null ? summary : message));
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("url", fallbackUrl);
        event.put("positionMs", positionMs);
        event.put("playWhenReady", playWhenReady);
        event.put("message", message);
        event.put("category", category);
        event.put("summary", summary);
        playerRef.events.emit("fallback", event);
        playerRef.fallBackToMpv(fallbackUrl, positionMs, lastEndErrorCode != null ? lastEndErrorCode : 0);
    }

    /** reportError without a summary. */
    public static void reportFallback(PlayerCore core, int session, String fallbackUrl, long positionMs, boolean playWhenReady,
            String message, String category, int mask) {
        core.reportError(session, fallbackUrl, positionMs, playWhenReady, message, category, null);
    }

    /**
     * Falls back to mpv at once when the engine fails before showing anything: needs a fallback
     * URL, no earlier fallback, and no rendered frame.
     */
    public boolean attemptFallback(String reason) {
        if (fallbackMpvUrl == null || fallbackAttempted || firstFrameRendered) {
            return false;
        }
        reportError(sessionId, fallbackMpvUrl, elapsedSinceStart(), exoPlayer == null || exoPlayer.getPlayWhenReady(),
                reason, "fallback", null);
        return true;
    }

    /** Prepares the engine again where it stood, up to 5 times a session. */
    public boolean tryVideoRetry(String reason) {
        if (recoveryCount >= 5 || exoPlayer == null) {
            return false;
        }
        recoveryCount++;
        log("warn", "recovery", "Retrying playback (" + reason + "), attempt " + recoveryCount + "/5");
        restartPlayback(reason, true);
        return true;
    }

    /**
     * Retries once without passthrough when the receiver fails on a passthrough format;
     * returns false when that does not apply.
     */
    public boolean handleAudioError(String kind, String message, MediaFormat2 format, boolean canRetry) {
        log("warn", "audio", message);
        if (!canRetry || audioErrorRetried || !audioPassthroughEnabled || format == null
                || !AudioFormats.isPassthroughMime(format.mimeType)) {
            return false;
        }
        audioErrorRetried = true;
        audioPassthroughEnabled = false;
        updateState(this, currentState, 1);
        log("warn", "audio", kind + ": passthrough off for " + format.mimeType + ", restarting");
        restartPlayback("audio error", true);
        return true;
    }

    // ---------------------------------------------------------------- decoders and formats

    /** Video formats are the decoder format; audio formats are the current audio format. */
    public void setDecoderFormat(MediaFormat2 format, String name) {
        if (format == null) {
            return;
        }
        if (format.mimeType != null && format.mimeType.startsWith("video/")) {
            decoderFormat = format;
        } else {
            audioFormat = format;
        }
    }

    public MediaFormat2 getCurrentFormat() {
        return audioFormat;
    }

    public static void updateDecoder(PlayerCore core, String name, int mask) {
        core.playerRef.setProperty(name, "audio-codec-name");
    }

    public void notifyDecoder(String name) {
        playerRef.setProperty(name != null ? name : "unknown", "hwdec-current");
    }

    public static boolean isDolbyVision(MediaFormat2 format) {
        String codecs = format.codecs != null ? format.codecs : "";
        return "video/dolby-vision".equals(format.mimeType) || codecs.startsWith("dvhe") || codecs.startsWith("dvh1")
                || codecs.startsWith("dav1");
    }

    public static String describeDv(MediaFormat2 format) {
        return (format.codecs != null ? format.codecs : format.mimeType) + " " + format.width + "x" + format.height;
    }

    /** For example "audio/ac3 (ac-3) 6ch 48000Hz" or "video/avc (avc1.640028) 1920x1080@24.0". */
    public static String describeFormat(MediaFormat2 format) {
        StringBuilder text = new StringBuilder(String.valueOf(format.mimeType));
        if (format.codecs != null) {
            text.append(" (").append(format.codecs).append(")");
        }
        if (format.width > 0) {
            text.append(" ").append(format.width).append("x").append(format.height);
            if (format.frameRate > 0) {
                text.append("@").append(format.frameRate);
            }
        }
        if (format.channelCount > 0) {
            text.append(" ").append(format.channelCount).append("ch");
        }
        if (format.sampleRate > 0) {
            text.append(" ").append(format.sampleRate).append("Hz");
        }
        return text.toString();
    }

    /** For example "output=ac3, 48000Hz, mask=0x3f, buffer=24576B, tunneling=false". */
    public static String describeTrack(VideoParams params) {
        return "output=" + new MediaFormatter(10).format(params.encoding) + ", " + params.sampleRate + "Hz, mask=0x"
                + Integer.toHexString(params.channelConfig) + ", buffer=" + params.bufferSize + "B, tunneling=" + params.tunneling;
    }

    public void reportTrueHd(MediaFormat2 format, String where) {
        log("info", "audio", "TrueHD " + where + ": " + describeFormat(format) + (audioPassthroughEnabled ? ", passthrough" : ", decoded"));
    }

    // ---------------------------------------------------------------- audio settings

    /** Tunneling stays off while the decoded-PCM guard forces it off. */
    public void updateTunneling(String reason, boolean apply) {
        boolean wanted = !tunnelingForced;
        if (wanted == tunneling) {
            return;
        }
        tunneling = wanted;
        log("info", "audio", "Tunneling " + (wanted ? "on" : "off") + " (" + reason + ")");
        if (apply && exoPlayer != null) {
            reconfigureAudio("tunneling");
        }
    }

    /** The output channel layout, or null before an audio track exists. */
    public Object currentOutput() {
        return audioParams != null ? audioParams.channelConfig : null;
    }

    public void refreshAudioOutput() {
        lastOutput = currentOutput();
        log("debug", "audio", "Audio output: " + lastOutput);
    }

    /** Sends the audio settings to Dart when they changed. */
    public static void updateState(PlayerCore core, Map<String, Object> previous, int mask) {
        Map<String, Object> state = new HashMap<>();
        state.put("audioPassthrough", core.audioPassthroughEnabled);
        state.put("loudnessNormalization", core.loudnessNormalizationEnabled);
        core.currentState = state;
        if (!state.equals(previous)) {
            core.playerRef.events.emit("audio-settings", new HashMap<>(state));
        }
    }

    /** Applies changed audio settings to the running audio track. */
    public void reconfigureAudio(String reason) {
        audioReconfigurations++;
        log("info", "audio", "Reconfiguring audio in place (" + reason + ")");
    }

    /** Prepares the engine again at its position; keepSession keeps the current session id. */
    public void restartPlayback(String reason, boolean keepSession) {
        PlayerEngine engine = exoPlayer;
        if (engine == null) {
            return;
        }
        long position = engine.getPosition();
        boolean play = playWhenReady != null ? playWhenReady : engine.getPlayWhenReady();
        log("info", "player", "Restarting playback at " + position + "ms (" + reason + ")");
        if (!keepSession) {
            sessionId++;
        }
        expectedPosition = position;
        engine.stop();
        engine.setMediaItem(url, sessionId, subtitlePath);
        engine.seekTo(position);
        engine.setPlayWhenReady(play);
        engine.prepare();
    }

    public void enableNormalizer() {
        normalizer.enable();
    }

    /** Loudness normalization works on decoded audio, not on passthrough formats. */
    public static boolean supportsNormalization(String mimeType) {
        return mimeType.startsWith("audio/") && !AudioFormats.isPassthroughMime(mimeType);
    }

    // ---------------------------------------------------------------- stats

    public Map<String, Object> getStats() {
        Map<String, Object> stats = new LinkedHashMap<>();
        stats.put("sessionId", sessionId);
        stats.put("url", url);
        stats.put("httpStack", httpStack);
        stats.put("positionMs", elapsedSinceStart());
        stats.put("loading", loading);
        stats.put("firstFrameMs", firstFrameMs);
        stats.put("bufferingCount", bufferingCount);
        stats.put("recoveryCount", recoveryCount);
        stats.put("videoDecoder", currentDecoderName);
        stats.put("videoFormat", decoderFormat != null ? describeFormat(decoderFormat) : null);
        stats.put("audioDecoder", decoderName);
        stats.put("audioFormat", audioFormat != null ? describeFormat(audioFormat) : null);
        stats.put("framesRendered", exoPlayer != null && exoPlayer.decoderInfo != null ? exoPlayer.decoderInfo.frameCount : 0);
        stats.put("audioPassthrough", audioPassthroughEnabled);
        stats.put("loudnessNormalization", loudnessNormalizationEnabled);
        stats.put("tunneling", tunneling);
        stats.put("sinkError", sinkError);
        return stats;
    }
}
