/*
 * Wraps one native mpv instance behind JNI. Static native entry points create, initialise,
 * configure and attach surfaces to a handle, and instance methods run commands and get or set
 * properties, throwing MpvException on negative result codes and refusing writes once closed.
 * Native code calls the static callbacks with a handle. They look up the player in the shared
 * players map and post typed events, or queue hook frames, on that player's TimeoutTracker.
 * close() marks the player closed, removes it from the map and drains the tracker under its lock.
 * It then continues every pending hook outside the lock and destroys the native instance last.
 */
package com.beldevex.mpv;

import android.content.Context;
import android.view.Surface;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.locks.ReentrantLock;

import unnamed.ArrayIterator;
import unnamed.CharUtils;
import unnamed.CompatUtil;
import unnamed.EndFileError;
import unnamed.EndFileEvent;
import unnamed.EndFileReason;
import unnamed.FrameEntry;
import unnamed.IllegalStateHelper;
import unnamed.IdEvent;
import unnamed.ItemEvent;
import unnamed.LogLevel;
import unnamed.LogMessage;
import unnamed.MpvException;
import unnamed.PlayerCallback;
import unnamed.PropertyBoolEvent;
import unnamed.PropertyDoubleEvent;
import unnamed.PropertyFlagEvent;
import unnamed.PropertyIntEvent;
import unnamed.PropertyObserver;
import unnamed.PropertyStringEvent;
import unnamed.TimeEvent;
import unnamed.StringUtils;
import unnamed.TimeoutTracker;

/**
 * JNI wrapper around a native mpv player instance.
 */
public final class MpvPlayer implements AutoCloseable {

    /**
     * Routes static callbacks from a native handle to its player. The constructor does not add an
     * entry, so callbacks for a handle are dropped, or its hooks continued at once, until the
     * player is put here.
     */
    public static final ConcurrentHashMap<Long, MpvPlayer> players;

    static {
        // Both libraries load in the static initializer, so they are present before any native
        // method of this class can run.
        System.loadLibrary("mpv");
        System.loadLibrary("player");
        players = new ConcurrentHashMap<>();
    }

    public final long handle;
    public final PlayerCallback callback;

    /**
     * Guards the closed transition in close() so that only one caller proceeds to tear down the
     * queue and native instance.
     */
    public final Object lock = new Object();
    public final TimeoutTracker eventQueue;

    /**
     * Volatile so that getProperty and isPaused, which read it without the lock, see a close made
     * on another thread.
     */
    public volatile boolean closed = false;

    // --- Native methods ---

    private static final native long nativeCreate(Context context);

    private static final native void nativeDestroy(long handle);

    /**
     * Lets mpv proceed past a hook. Every hook id delivered to onHook is continued, either here
     * directly, by the tracker, or during close.
     */
    private static final native void nativeHookContinue(long handle, long id);

    private static final native int nativeInit(long handle);

    private static final native int nativeSetOptionString(long handle, String name, String value);

    private static final native int nativeAttachSurfaces(long handle, Surface activitySurface, Surface overlaySurface, long height, long compositeWidth, String videoSize);

    private static final native int nativeSetLogLevel(long handle, String level);

    /**
     * Returns a negative error code, zero, or a positive value, which command() maps to an
     * exception, null or a Long.
     */
    private static final native long nativeCommand(long handle, String[] args);

    private static final native int nativeSetPropertyString(long handle, String name, String value);

    private static final native String nativeGetPropertyString(long handle, String name);

    private static final native int nativeSetPropertyBoolean(long handle, String name, boolean value);

    private static final native Boolean nativeGetPropertyBoolean(long handle, String name);

    private static final native int nativeObserveProperty(long handle, String name, int format);

    public MpvPlayer(long handle, PlayerCallback callback) {
        this.handle = handle;
        this.callback = callback;
        // The tracker gets a thread name built from the handle, runs delivered blocks through the
        // callback, continues hooks through nativeHookContinue, and releases refs it is done with.
        this.eventQueue = new TimeoutTracker(
                "mpv-listener-" + handle,
                block -> this.callback.runBlock(block),
                id -> nativeHookContinue(handle, id),
                ref -> ref.release());
    }

    public static void checkPropertyResult(int code, String name) {
        // Zero and positive codes pass. For example, code -5 for "pause" throws "Failed to set
        // property 'pause': error -5".
        if (code < 0) {
            throw new MpvException("Failed to set property '" + name + "': error " + code);
        }
    }

    // ── Native entry points ─────────────────────────────────────────────────────

    public static final long create(Context context) {
        // These static pass-throughs take a raw handle and do no closed check or result check;
        // callers interpret the returned codes.
        return nativeCreate(context);
    }

    public static final int init(long handle) {
        return nativeInit(handle);
    }

    public static final void hookContinue(long handle, long id) {
        nativeHookContinue(handle, id);
    }

    public static final int setOptionString(long handle, String name, String value) {
        return nativeSetOptionString(handle, name, value);
    }

    public static final int attachSurfaces(long handle, Surface activitySurface, Surface overlaySurface, long height, long compositeWidth, String videoSize) {
        return nativeAttachSurfaces(handle, activitySurface, overlaySurface, height, compositeWidth, videoSize);
    }

    public static final int setLogLevel(long handle, String level) {
        return nativeSetLogLevel(handle, level);
    }

    // ── Commands ────────────────────────────────────────────────────────────────

    public final Long command(String... command) {
        ensureOpen();
        long result = nativeCommand(handle, command);
        // For example, 0 returns null, 7 returns 7L, and -1 throws. A missing or null first
        // argument is named as an empty string in the message.
        if (result < 0) {
            String cmd = command.length > 0 ? command[0] : "";
            throw new MpvException("Command '" + (cmd != null ? cmd : "") + "' failed: error " + result);
        }
        return result > 0 ? result : null;
    }

    // ── Properties ──────────────────────────────────────────────────────────────

    public final String getProperty(String name) {
        // Reads return null after close instead of throwing, unlike the setters and command(),
        // which go through ensureOpen.
        if (closed)
            return null;
        return nativeGetPropertyString(handle, name);
    }

    public final void setProperty(String name, String value) {
        ensureOpen();
        checkPropertyResult(nativeSetPropertyString(handle, name, value), name);
    }

    public final void setPaused(boolean paused) {
        ensureOpen();
        checkPropertyResult(nativeSetPropertyBoolean(handle, "pause", paused), "pause");
    }


    public final Boolean isPaused() {
        if (closed)
            return null;
        return nativeGetPropertyBoolean(handle, "pause");
    }

    // ── Property observation ────────────────────────────────────────────────────

    public final void observeProperty(String name, PropertyObserver format) {
        ensureOpen();
        CompatUtil.markOperation("MPV property observation");
        // The observer's id is passed as the native format code for this property.
        int code = nativeObserveProperty(handle, name, format.id);
        if (code < 0) {
            throw new MpvException("Failed to observe property '" + name + "': error " + code);
        }
    }

    @Override
    public final void close() {
        synchronized (lock) {
            // A second close() returns here, so the teardown below runs at most once per player.
            if (closed)
                return;
            CompatUtil.markOperation("MPV destruction");
            closed = true;

            // Two-argument remove only deletes the entry if it still maps to this player, leaving
            // any other player stored under the same handle untouched.
            players.remove(handle, this);
        }
        // Shut down the event queue and release every hook still waiting for a reply
        TimeoutTracker queue = eventQueue;
        ReentrantLock queueLock = queue.lock;
        long[] pendingIds = null;
        queueLock.lock();
        try {
            // The tracker's own closed flag is checked and set under its lock, so onHook either
            // queues before this point or sees the queue closed.
            if (!queue.closed) {
                queue.closed = true;
                queue.frames.clear();
                // Entries may be null (hooks queued by onHook have no scheduled future). Non-null
                // futures are cancelled without interrupting one that is already running.
                for (Object value : queue.pendingHooks.values()) {
                    Future<?> future = (ScheduledFuture<?>) value;
                    if (future != null) {
                        future.cancel(false);
                    }
                }
                // Ids are copied into an array before the map is cleared so they can still be
                // continued after the lock is released.
                Collection<?> ids = queue.pendingHooks.keySet();
                pendingIds = new long[ids.size()];
                int index = 0;
                for (Object id : ids) {
                    pendingIds[index] = ((Number) id).longValue();
                    index++;
                }
                queue.pendingHooks.clear();
                // Wakes every thread waiting on the tracker's condition so it can observe the
                // closed flag.
                queue.condition.signalAll();
            }
        } finally {
            queueLock.unlock();
        }
        // Hooks are continued after unlocking, so these native calls never run while the queue
        // lock is held.
        if (pendingIds != null) {
            for (long id : pendingIds) {
                queue.hookContinuation.continueHook(id);
            }
        }
        // The native instance is destroyed last, after every pending hook has been continued.
        nativeDestroy(handle);
    }

    public final void ensureOpen() {
        if (!closed)
            return;
        IllegalStateHelper.throwIllegalState("MpvPlayer has been closed");
    }

    // ── Static JNI callbacks ────────────────────────────────────────────────────

    public static final void onHook(long handle, String hookName, long id) {
        // With no registered player nobody could answer the hook, so mpv is told to continue
        // immediately.
        MpvPlayer player = players.get(handle);
        if (player == null) {
            nativeHookContinue(handle, id);
            return;
        }
        TimeoutTracker queue = player.eventQueue;
        ReentrantLock queueLock = queue.lock;
        queueLock.lock();
        boolean queued;
        try {
            if (queue.closed) {
                queued = false;
            } else {
                // A null value marks the hook as pending with no timer yet. close() skips nulls
                // when cancelling but still continues their ids.
                queue.pendingHooks.put(id, null);
                queue.frames.addLast(new FrameEntry(id, hookName));
                // Wakes one waiting consumer for the new frame.
                queue.condition.signal();
                queued = true;
            }
        } finally {
            queueLock.unlock();
        }
        // A closed queue cannot deliver the hook, so let mpv continue right away
        if (!queued)
            queue.hookContinuation.continueHook(id);
    }

    public static final void onLogMessage(long handle, String prefix, int level, String text) {
        MpvPlayer player = players.get(handle);
        if (player == null)
            return;
        // The native level is matched linearly against LogLevel ids. An unmatched level drops the
        // message entirely.
        LogLevel logLevel = null;
        ArrayIterator levels = new ArrayIterator(0, LogLevel.entries);
        while (levels.hasNext()) {
            LogLevel candidate = (LogLevel) levels.next();
            if (candidate.id == level) {
                logLevel = candidate;
                break;
            }
        }
        if (logLevel == null)
            return;
        // Strip trailing whitespace only
        int end = text.length();
        while (end > 0 && CharUtils.isWhitespace(text.charAt(end - 1)))
            end--;
        // For example, "cache full \n" is posted as "cache full", with leading whitespace kept.
        player.eventQueue.post(new LogMessage(prefix, logLevel, text.subSequence(0, end).toString()));
    }

    public static final void onEndFile(long handle, int reason, long error, boolean hasError, int fileError, String fileErrorText) {
        MpvPlayer player = players.get(handle);
        if (player == null || player.eventQueue == null)
            return;
        // Unlike log levels, an unmatched reason or file error stays null and the event is still
        // posted.
        EndFileReason endFileReason = null;
        ArrayIterator reasons = new ArrayIterator(0, EndFileReason.entries);
        while (reasons.hasNext()) {
            EndFileReason candidate = (EndFileReason) reasons.next();
            if (candidate.id == reason) {
                endFileReason = candidate;
                break;
            }
        }
        // The hasError flag separates "no error" from a real error value, so an error of 0 with
        // hasError true is kept as 0L.
        Long errorCode = hasError ? error : null;
        EndFileError endFileError = null;
        ArrayIterator errors = new ArrayIterator(0, EndFileError.entries);
        while (errors.hasNext()) {
            EndFileError candidate = (EndFileError) errors.next();
            if (candidate.id == fileError) {
                endFileError = candidate;
                break;
            }
        }
        // Null, empty or blank text becomes null so consumers need only a null check.
        String errorText = (fileErrorText != null && !StringUtils.isBlank(fileErrorText)) ? fileErrorText : null;
        player.eventQueue.post(new EndFileEvent(endFileReason, errorCode, endFileError, errorText));
    }

    /**
     * Five overloads, chosen by the native side's value type, each post a property event. When
     * notEmpty is false, the id is passed as null.
     */
    public static final void onPropertyChanged(long handle, String name, String value, long id, boolean notEmpty) {
        MpvPlayer player = players.get(handle);
        if (player == null || player.eventQueue == null)
            return;
        player.eventQueue.post(new PropertyStringEvent(name, value, !notEmpty ? null : id));
    }

    public static final void onPropertyChanged(long handle, String name, long value, long id, boolean notEmpty) {
        MpvPlayer player = players.get(handle);
        if (player == null || player.eventQueue == null)
            return;
        player.eventQueue.post(new PropertyIntEvent(name, value, !notEmpty ? null : id));
    }

    public static final void onPropertyChanged(long handle, String name, boolean value, long id, boolean notEmpty) {
        MpvPlayer player = players.get(handle);
        if (player == null || player.eventQueue == null)
            return;
        player.eventQueue.post(new PropertyBoolEvent(name, value, !notEmpty ? null : id));
    }

    public static final void onPropertyChanged(long handle, String name, double value, long id, boolean notEmpty) {
        MpvPlayer player = players.get(handle);
        if (player == null || player.eventQueue == null)
            return;
        player.eventQueue.post(new PropertyDoubleEvent(name, value, !notEmpty ? null : id));
    }

    public static final void onPropertyChanged(long handle, String name, long id, boolean notEmpty) {
        MpvPlayer player = players.get(handle);
        if (player == null || player.eventQueue == null)
            return;
        // This variant carries no value, only the name and optional id.
        player.eventQueue.post(new PropertyFlagEvent(name, !notEmpty ? null : id));
    }

    public static final void onEvent(long handle, int eventId, long time, boolean hasTime, double startTime, boolean hasStartTime) {
        MpvPlayer player = players.get(handle);
        if (player == null)
            return;
        Long timeUs = hasTime ? time : null;
        // The comparison is false for NaN and both infinities, so only finite start times are
        // kept. For example, NaN gives null.
        Double startSec = (hasStartTime && Math.abs(startTime) <= Double.MAX_VALUE) ? startTime : null;
        // Only these three event ids produce an event. Any other id is ignored and nothing is
        // posted.
        Object event = switch (eventId) {
            case 6 -> new ItemEvent(timeUs);
            case 8 -> new IdEvent(timeUs);
            case 21 -> new TimeEvent(timeUs, startSec);
            default -> null;
        };
        if (event == null)
            return;
        player.eventQueue.post(event);
    }
}
