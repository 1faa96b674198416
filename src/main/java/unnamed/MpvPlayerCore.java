package unnamed;

import android.graphics.Rect;

import com.beldevex.mpv.MpvPlayer;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;

/** The app's mpv-backed player core: the properties it sets on mpv and the state they depend on. */
public final class MpvPlayerCore {
    public static final MpvOptions OPTIONS = new MpvOptions("MpvPlayerCore");
    private static final kotlin.text.Regex CACHED_BYTES = new kotlin.text.Regex("\"fw-bytes\"\\s*:\\s*(\\d+)");

    /** The device's Dolby Vision decoders, scanned once. */
    public static List<DoviOffloadDecoderSupport> availableDecoders = java.util.Collections.emptyList();

    public MpvPlayer player;
    public boolean visible = true;

    /** Serializes config commands; stateLock guards the file generation and the override flags. */
    public final Mutex commandMutex = MutexKt.Mutex(false);
    public final Object stateLock = new Object();
    /** Counts loaded files; a change meant for an older file is dropped. */
    public int fileGeneration;
    /** While set, overrides that are not forced wait for the next file. */
    public boolean deferOverrides;
    public boolean framedropPinned;
    public final OptionPins optionPins = new OptionPins();
    public String displayFpsOverride;

    /** Dolby Vision: the stream's profile (null without one) and what the display and output take. */
    public Integer dvProfile;
    public boolean displayDolbyVision;
    public boolean dvOutputEnabled;
    public final MpvChannels channels = new MpvChannels("");

    /** Placing the video: one request at a time under coreMutex; videoSurface is set when mpv draws to a surface. */
    public final Mutex coreMutex = MutexKt.Mutex(false);
    public final AtomicReference<VideoToken> activeToken = new AtomicReference<>();
    public Object videoSurface;

    /** Sets an mpv property; throws MpvException when mpv rejects it. */
    public void setProperty(String name, String value) {
        requirePlayer().setProperty(name, value);
    }

    /** An mpv property, or null without a player or a value. */
    public String getProperty(String name) {
        MpvPlayer current = player;
        return current != null && name != null ? current.getProperty(name) : null;
    }

    private MpvPlayer requirePlayer() {
        MpvPlayer current = player;
        if (current == null) {
            throw new IllegalStateException("mpv is not initialized");
        }
        return current;
    }

    /** Runs an mpv command and hands its result, or its failure, to the callback. */
    public void command(String[] args, CommandArgs callback) {
        MpvPlayer current = player;
        if (current == null) {
            callback.onResult(null, new IllegalStateException("mpv is not initialized"));
            return;
        }
        try {
            callback.onResult(current.command(args), null);
        } catch (RuntimeException e) {
            callback.onResult(null, e);
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** The video's size as mpv reports it; 0 by 0 before a video is loaded. */
    public VideoSize videoSize() {
        return new VideoSize(parseInt(getProperty("width")), parseInt(getProperty("height")), 1f);
    }

    private static int parseInt(String value) {
        Integer parsed = value != null ? NumberParser.parseIntOrNull(value) : null;
        return parsed != null ? parsed : 0;
    }

    public void applyDolbyVision(DolbyVisionPolicy policy) {
        setProperty("dolby-vision", policy.getDolbyVision() ? "yes" : "no");
        setProperty("dv-p7-mode", policy.getDvP7Mode());
    }

    /** A rectangle with room in it. */
    public boolean isRectValid(Rect rect) {
        return rect != null && rect.width() > 0 && rect.height() > 0;
    }

    /** The cached bytes in a demuxer-cache-state value, as group 1. */
    public static kotlin.text.MatchResult parse(String cacheState) {
        return CACHED_BYTES.find(cacheState, 0);
    }
}
