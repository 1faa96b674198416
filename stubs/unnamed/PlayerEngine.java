package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Playback engine stand-in (ExoPlayer cannot run here): it decodes and shows nothing, but moves
 * through the states an engine goes through and reports them, with the position, the tracks, the
 * decoder counters and errors, to its listeners on the main thread. A loaded URL gets a video and
 * an audio track, or only an audio track when its path ends in an audio file type; a playing
 * video renders 24 frames a second, unless its output is stalled. Its renderers come from the
 * renderers factory it is given.
 */
public final class PlayerEngine implements Source {
    public static final long TIME_UNSET = -9223372036854775807L;
    private static final String[] AUDIO_FILES = {".mp3", ".m4a", ".aac", ".flac", ".ogg", ".opus", ".wav"};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PlayerListener> analyticsListeners = new CopyOnWriteArrayList<>();
    /** Hands events to the listeners added with addListener, and tracks the queue. */
    public final AnalyticsCollector analyticsCollector = new AnalyticsCollector(this, analyticsListeners);
    /** The player-level listeners. */
    public final ListenerSet listeners = new ListenerSet(this);
    /** What the renderers report to: the engine. */
    public final ItemHolder componentListener = new ItemHolder(this, null);
    /** Where video goes; the first frame is reported for it. */
    public Object videoOutput;
    /** The audio renderer's input format. */
    public MediaFormat2 currentFormat;
    /** Held while playing, released on a thread of its own when playback stops. */
    public final WakeLockHolder wakeLock;
    private final java.util.concurrent.atomic.AtomicBoolean wakeLockEnabled = new java.util.concurrent.atomic.AtomicBoolean(true);
    public final EngineState playbackState = new EngineState();
    /** The video decoder's counters; null while there is no video decoder. */
    public DecoderInfo decoderInfo;
    /** The video format queued to the decoder. */
    public MediaFormat2 queuedFormat;
    public long durationMs = TIME_UNSET;
    /** Makes the video decoder take input and put out no frames, as a hung decoder does. */
    public boolean outputStalled;
    private TrackInfo tracks = new TrackInfo(new TrackGroupList());
    private PlaybackParameters parameters = new PlaybackParameters(1f);
    public PlayerSession session = new PlayerSession(null);
    private String url;
    private int state = 1;
    private boolean playWhenReady;
    private boolean suppressed;
    private boolean playing;
    private long clockMs;
    /** Parses the subtitle track of the item, when it has one. */
    public CueParserFactory subtitleParserFactory;
    private String subtitlePath;

    public PlayerEngine(RenderersFactoryBase renderersFactory) {
        renderersFactory.createRenderers(handler, componentListener, componentListener);
        android.os.PowerManager power = (android.os.PowerManager) renderersFactory.context.getSystemService(android.content.Context.POWER_SERVICE);
        android.os.PowerManager.WakeLock lock = power.newWakeLock(android.os.PowerManager.PARTIAL_WAKE_LOCK, "ExoPlayer:WakeLockManager");
        lock.setReferenceCounted(false);
        wakeLock = new WakeLockHolder(new WakeLockOwner(lock));
    }

    /** The items queued: the current one, once it has a URL. */
    @Override
    public EntryList currentEntries() {
        return new EntryList(url == null ? java.util.List.of() : java.util.List.of(session));
    }

    /** The state a stop resets the engine to, or the playlist while one is set. */
    public StateSnapshot currentSnapshot() {
        return url == null ? StateSnapshot.DEFAULT : new StateSnapshot(ItemList.EMPTY);
    }

    public void addListener(PlayerListener listener) {
        analyticsListeners.add(listener);
    }

    /** Events of this item carry the tag. */
    public void setMediaItem(String url, Object tag) {
        setMediaItem(url, tag, null);
    }

    /** With a side-loaded SSA/ASS subtitle file, read and parsed when the item is ready. */
    public void setMediaItem(String url, Object tag, String subtitlePath) {
        this.url = url;
        this.subtitlePath = subtitlePath;
        session = new PlayerSession(tag);
        playbackState.position = 0;
        decoderInfo = null;
        new CallbackTask(new SyncTask(analyticsCollector), this, session, 13).run();
    }

    /** Buffers, then becomes ready on the main thread. */
    public void prepare() {
        if (url == null) {
            return;
        }
        setState(2);
        handler.post(this::becomeReady);
    }

    private void becomeReady() {
        if (state != 2) {
            return;
        }
        // A local file (a file:// URL or a path) that is not there fails the load, as the file source does.
        String file = url.startsWith("file://") ? url.substring("file://".length()) : url.contains("://") ? null : url;
        if (file != null && !new java.io.File(file).exists()) {
            fail(new PlaybackError(2005, "Source error", new SourceReadException(2005, file + ": open failed: ENOENT (No such file or directory)"), null));
            return;
        }
        boolean audioOnly = false;
        String path = url.toLowerCase(java.util.Locale.ROOT).replaceFirst("[?#].*$", "");
        for (String type : AUDIO_FILES) {
            audioOnly |= path.endsWith(type);
        }
        MediaFormat2 audio = new MediaFormat2("1", null, "audio/mp4a-latm", "mp4a.40.2");
        audio.channelCount = 2;
        audio.sampleRate = 48000;
        TrackGroupList groups = new TrackGroupList();
        if (!audioOnly) {
            MediaFormat2 video = new MediaFormat2("0", null, "video/avc", "avc1.640028");
            video.width = 1920;
            video.height = 1080;
            video.frameRate = 24;
            groups.add(new TrackEntry(new TrackGroup(2, video), new int[] {4}, new boolean[] {true}));
            if (decoderInfo == null) {
                decoderInfo = new DecoderInfo();
                queuedFormat = video;
                for (PlayerListener l : analyticsListeners) {
                    l.onAudioDecoderInitializedWithName(session, "c2.android.avc.decoder", 1);
                }
            }
        }
        groups.add(new TrackEntry(new TrackGroup(1, audio), new int[] {4}, new boolean[] {true}));
        tracks = new TrackInfo(groups);
        new CallbackTask(new SessionHolder(componentListener), audio, null, 0).run();
        loadSubtitles();
        playbackState.buffered = 10_000_000;
        if (decoderInfo != null) {
            decoderInfo.inputBufferCount++;
            // A video is ready once its first frame is shown; a hung decoder keeps it buffering.
            if (outputStalled) {
                return;
            }
            decoderInfo.frameCount++;
            new PlaybackEventTask(new VideoEventDispatcher(componentListener), videoOutput, playbackState.position * 1000).run();
        }
        setState(3);
        updatePlaying();
    }

    private void loadSubtitles() {
        if (subtitlePath == null || subtitleParserFactory == null) {
            return;
        }
        try {
            byte[] script = java.nio.file.Files.readAllBytes(new java.io.File(subtitlePath.replaceFirst("^file://", "")).toPath());
            TrackFormat format = new TrackFormat("subtitle:" + subtitlePath, "text/x-ssa", null, java.util.List.of(script));
            subtitleParserFactory.create(format);
        } catch (java.io.IOException e) {
            android.util.Log.w("PlayerEngine", "Cannot read subtitles " + subtitlePath, e);
        }
        subtitlePath = null;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        updatePlaying();
    }

    /** Holds playback back while set, without changing playWhenReady. */
    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
        updatePlaying();
    }

    public void seekTo(long positionMs) {
        refreshTracks();
        playbackState.position = Math.max(0, positionMs);
        if (state == 3 || state == 4) {
            setState(2);
            handler.post(this::becomeReady);
        }
    }

    /** The position in ms. */
    public long getPosition() {
        refreshTracks();
        return playbackState.position;
    }

    public PlaybackParameters getPlaybackParameters() {
        return parameters;
    }

    public void setPlaybackParameters(PlaybackParameters parameters) {
        refreshTracks();
        this.parameters = parameters;
    }

    public TrackInfo getTrackInfo() {
        return tracks;
    }

    /** Brings the position and the counters up to now; playback ends at the duration. */
    public void refreshTracks() {
        long now = SystemClock.elapsedRealtime();
        if (playing) {
            long advanced = (long) ((now - clockMs) * parameters.speed);
            playbackState.position += advanced;
            if (decoderInfo != null) {
                int frames = (int) (advanced * 24 / 1000);
                decoderInfo.inputBufferCount += frames;
                decoderInfo.frameCount += outputStalled ? 0 : frames;
            }
            if (durationMs != TIME_UNSET && playbackState.position >= durationMs) {
                playbackState.position = durationMs;
                clockMs = now;
                playing = false;
                setState(4);
                for (PlayerListener l : analyticsListeners) {
                    l.onIsPlayingChanged(session, false);
                }
                return;
            }
        }
        clockMs = now;
    }

    public void stop() {
        refreshTracks();
        setState(1);
        updatePlaying();
    }

    /** Reports an error the way a failing load or decoder does: the engine goes idle first. */
    public void fail(PlaybackError error) {
        stop();
        for (PlayerListener l : analyticsListeners) {
            l.onPlayerError(session, error);
        }
    }

    public void release() {
        stop();
        analyticsListeners.clear();
        decoderInfo = null;
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        for (PlayerListener l : analyticsListeners) {
            l.onPlaybackStateChanged(session, newState);
        }
    }

    private void updatePlaying() {
        boolean nowPlaying = playWhenReady && !suppressed && state == 3;
        if (nowPlaying == playing) {
            return;
        }
        refreshTracks();
        playing = nowPlaying;
        if (nowPlaying) {
            ((android.os.PowerManager.WakeLock) wakeLock.owner.wakeLock).acquire();
        } else {
            new TaskRunner(2, wakeLock, wakeLockEnabled).run();
        }
        for (PlayerListener l : analyticsListeners) {
            l.onIsPlayingChanged(session, nowPlaying);
        }
    }
}
