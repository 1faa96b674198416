/*
 * Keeps each handle's libmpv state in a static map under handles taken from a counter. Every write
 * through set also reports the new value to that property's observation, if there is one, so
 * loading, continuing the hook and seeking all reach MpvPlayer's callbacks.
 */
package com.beldevex.mpv;

import android.content.Context;
import android.view.Surface;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * libmpv stand-in (the native libraries "mpv" and "player" are not on this machine): a Robolectric
 * shadow of MpvPlayer's native methods, registered in robolectric.properties. Per handle it keeps
 * the options and properties that were set (an option reads back as a property), reports observed properties through MpvPlayer's static
 * callbacks, and runs loadfile, seek, stop and set as libmpv would report them. Plain: no video,
 * no audio.
 */
@Implements(value = MpvPlayer.class, isInAndroidSdk = false)
public class ShadowMpvPlayer {
    private static final int INVALID_PARAMETER = -4;
    private static final int PROPERTY_FORMAT = -9;
    private static final int PROPERTY_ERROR = -11;
    private static final int COMMAND = -12;
    private static final int LOADING_FAILED = -13;
    private static final List<String> LOG_LEVELS = Arrays.asList("no", "fatal", "error", "warn", "info", "v", "debug", "trace");
    private static final List<String> READ_ONLY = Arrays.asList("path", "filename", "duration", "eof-reached", "paused-for-cache");
    private static final List<String> FLAGS = Arrays.asList("pause", "mute", "eof-reached", "paused-for-cache");

    /** One libmpv instance. */
    static final class Instance {
        final Map<String, String> properties = new HashMap<>();
        /** Observed property name to [observation id, format]. */
        final Map<String, long[]> observed = new LinkedHashMap<>();
        final Map<Long, String> waitingHooks = new HashMap<>();
        boolean initialized;
        long nextId = 1;
        long playlistEntries;
        /** Messages up to this level (an index in LOG_LEVELS) are reported; 0 reports none. */
        int logLevel;
    }

    static final Map<Long, Instance> instances = new ConcurrentHashMap<>();
    private static final AtomicLong handles = new AtomicLong();

    @Implementation
    protected static long nativeCreate(Context context) {
        long handle = handles.incrementAndGet();
        Instance mpv = new Instance();
        mpv.properties.put("pause", "no");
        instances.put(handle, mpv);
        return handle;
    }

    @Implementation
    protected static void nativeDestroy(long handle) {
        instances.remove(handle);
    }

    /** A load waits on "on_preloaded"; once it is continued the file is loaded and plays. */
    @Implementation
    protected static void nativeHookContinue(long handle, long id) {
        Instance mpv = instances.get(handle);
        if (mpv == null || !"on_preloaded".equals(mpv.waitingHooks.remove(id))) {
            return;
        }
        set(handle, mpv, "time-pos", "0.000000");
        MpvPlayer.onEvent(handle, 8, 0, true, 0, false);
        MpvPlayer.onEvent(handle, 21, 0, true, 0, true);
    }

    @Implementation
    protected static int nativeInit(long handle) {
        Instance mpv = instances.get(handle);
        if (mpv.initialized) {
            return INVALID_PARAMETER;
        }
        mpv.initialized = true;
        return 0;
    }

    @Implementation
    protected static int nativeSetOptionString(long handle, String name, String value) {
        // An option can be read back as the property of its name.
        Instance mpv = instances.get(handle);
        // Any option name and value are stored and 0 is returned, unlike libmpv, which rejects an
        // unknown option name.
        mpv.properties.put(name, value);
        return 0;
    }

    @Implementation
    protected static int nativeAttachSurfaces(long handle, Surface activitySurface, Surface overlaySurface, long height,
            long compositeWidth, String videoSize) {
        Instance mpv = instances.get(handle);
        if (activitySurface == null) {
            return INVALID_PARAMETER;
        }
        mpv.properties.put("android-surface-size", videoSize);
        return 0;
    }

    @Implementation
    protected static int nativeSetLogLevel(long handle, String level) {
        if (!LOG_LEVELS.contains(level)) {
            return INVALID_PARAMETER;
        }
        instances.get(handle).logLevel = LOG_LEVELS.indexOf(level);
        return 0;
    }

    @Implementation
    protected static long nativeCommand(long handle, String[] args) {
        Instance mpv = instances.get(handle);
        String name = args.length > 0 ? args[0] : "";
        switch (name) {
            case "loadfile":
                return args.length < 2 ? INVALID_PARAMETER : loadFile(handle, mpv, args[1]);
            case "seek":
                if (args.length < 2 || mpv.properties.get("path") == null) {
                    return COMMAND;
                }
                double target;
                try {
                    target = Double.parseDouble(args[1]);
                } catch (NumberFormatException e) {
                    return INVALID_PARAMETER;
                }
                if (args.length < 3 || !args[2].startsWith("absolute")) {
                    target += Double.parseDouble(mpv.properties.getOrDefault("time-pos", "0"));
                }
                target = Math.max(0, target);
                set(handle, mpv, "time-pos", String.format(java.util.Locale.ROOT, "%.6f", target));
                MpvPlayer.onEvent(handle, 21, (long) (target * 1_000_000), true, target, true);
                return 0;
            case "stop":
                if (mpv.properties.remove("path") != null) {
                    mpv.properties.remove("filename");
                    mpv.properties.remove("time-pos");
                    MpvPlayer.onEndFile(handle, 2, 0, false, 0, null);
                }
                return 0;
            case "set":
                return args.length < 3 ? INVALID_PARAMETER : nativeSetPropertyString(handle, args[1], args[2]);
            // Every other command gives INVALID_PARAMETER here, including commands that libmpv
            // runs.
            default:
                return INVALID_PARAMETER;
        }
    }

    /**
     * Starts the file and waits on the "on_preloaded" hook; a local file that does not exist ends
     * at once with a loading error. Returns the new playlist entry's id.
     */
    private static long loadFile(long handle, Instance mpv, String url) {
        long entry = ++mpv.playlistEntries;
        MpvPlayer.onEvent(handle, 6, 0, true, 0, false);
        boolean local = !url.contains("://") || url.startsWith("file://");
        if (local && !new File(url.replaceFirst("^file://", "")).exists()) {
            MpvPlayer.onEndFile(handle, 4, LOADING_FAILED, true, LOADING_FAILED, "Failed to open " + url + ".");
            return entry;
        }
        if (mpv.logLevel >= 4) {
            MpvPlayer.onLogMessage(handle, "cplayer", 40, "Playing: " + url + "\n");
        }
        set(handle, mpv, "path", url);
        set(handle, mpv, "filename", url.substring(url.lastIndexOf('/') + 1));
        long hook = mpv.nextId++;
        mpv.waitingHooks.put(hook, "on_preloaded");
        MpvPlayer.onHook(handle, "on_preloaded", hook);
        return entry;
    }

    @Implementation
    protected static int nativeSetPropertyString(long handle, String name, String value) {
        Instance mpv = instances.get(handle);
        if (READ_ONLY.contains(name)) {
            return PROPERTY_ERROR;
        }
        if (FLAGS.contains(name) && !"yes".equals(value) && !"no".equals(value)) {
            return PROPERTY_FORMAT;
        }
        set(handle, mpv, name, value);
        return 0;
    }

    @Implementation
    protected static String nativeGetPropertyString(long handle, String name) {
        return instances.get(handle).properties.get(name);
    }

    @Implementation
    protected static int nativeSetPropertyBoolean(long handle, String name, boolean value) {
        return nativeSetPropertyString(handle, name, value ? "yes" : "no");
    }

    @Implementation
    protected static Boolean nativeGetPropertyBoolean(long handle, String name) {
        String value = instances.get(handle).properties.get(name);
        return "yes".equals(value) ? Boolean.TRUE : "no".equals(value) ? Boolean.FALSE : null;
    }

    /** Reports the current value once, then every change. */
    @Implementation
    protected static int nativeObserveProperty(long handle, String name, int format) {
        if (format != 0 && format != 1 && format != 3 && format != 4 && format != 5) {
            return INVALID_PARAMETER;
        }
        Instance mpv = instances.get(handle);
        long[] observation = {mpv.nextId++, format};
        mpv.observed.put(name, observation);
        report(handle, name, mpv.properties.get(name), observation);
        return 0;
    }

    private static void set(long handle, Instance mpv, String name, String value) {
        mpv.properties.put(name, value);
        long[] observation = mpv.observed.get(name);
        if (observation != null) {
            report(handle, name, value, observation);
        }
    }

    /** By format: none, string, flag, int64, double; a value the format cannot hold is reported without one. */
    private static void report(long handle, String name, String value, long[] observation) {
        long id = observation[0];
        int format = (int) observation[1];
        try {
            if (value != null && format == 1) {
                MpvPlayer.onPropertyChanged(handle, name, value, id, true);
                return;
            }
            if (value != null && format == 3 && FLAGS.contains(name)) {
                MpvPlayer.onPropertyChanged(handle, name, "yes".equals(value), id, true);
                return;
            }
            if (value != null && format == 4) {
                MpvPlayer.onPropertyChanged(handle, name, (long) Double.parseDouble(value), id, true);
                return;
            }
            if (value != null && format == 5) {
                MpvPlayer.onPropertyChanged(handle, name, Double.parseDouble(value), id, true);
                return;
            }
        } catch (NumberFormatException e) {
            // Not a number: reported without a value below.
        }
        MpvPlayer.onPropertyChanged(handle, name, id, true);
    }
}
