package com.sellafen.libass;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * libass stand-in (the native library is not on this machine): a subtitle track. It keeps the
 * start and end of each "Dialogue:" line fed to it (header or samples) and answers the native
 * next-event queries from them; nothing is drawn.
 */
public final class AssTrack {
    private static final Map<Long, AssTrack> tracks = new ConcurrentHashMap<>();

    public final Lock lock = new ReentrantLock();
    public final long handle;
    public volatile boolean released;
    private final List<long[]> events = new ArrayList<>();

    AssTrack(long handle) {
        this.handle = handle;
        tracks.put(handle, this);
    }

    public void feed(byte[] data, int offset, int length) {
        String text = new String(data, offset, length, StandardCharsets.UTF_8);
        lock.lock();
        try {
            for (String line : text.split("\r?\n")) {
                if (line.startsWith("Dialogue:")) {
                    String[] fields = line.substring(9).split(",", 4);
                    if (fields.length >= 3) {
                        events.add(new long[] {timeMs(fields[1]), timeMs(fields[2])});
                    }
                }
            }
        } finally {
            lock.unlock();
        }
    }

    public int eventCount() {
        lock.lock();
        try {
            return events.size();
        } finally {
            lock.unlock();
        }
    }

    /** The events that show at the time, by their order in the track. */
    public List<Integer> visibleAt(long timeMs) {
        lock.lock();
        try {
            List<Integer> visible = new ArrayList<>();
            for (int i = 0; i < events.size(); i++) {
                if (events.get(i)[0] <= timeMs && timeMs < events.get(i)[1]) {
                    visible.add(i);
                }
            }
            return visible;
        } finally {
            lock.unlock();
        }
    }

    public void release() {
        released = true;
        tracks.remove(handle);
    }

    /** The earliest event start at or after fromMs, or -1. */
    public static long nativeAssTrackNextEventStart(long handle, long fromMs) {
        AssTrack track = tracks.get(handle);
        long next = -1;
        if (track != null) {
            for (long[] event : track.events) {
                if (event[0] >= fromMs && (next < 0 || event[0] < next)) {
                    next = event[0];
                }
            }
        }
        return next;
    }

    /** The first time after nowMs at which an event starts or ends, or -1. */
    public static long nativeAssTrackNextEventChange(long handle, long nowMs) {
        AssTrack track = tracks.get(handle);
        long next = -1;
        if (track != null) {
            for (long[] event : track.events) {
                for (long edge : event) {
                    if (edge > nowMs && (next < 0 || edge < next)) {
                        next = edge;
                    }
                }
            }
        }
        return next;
    }

    /** h:mm:ss.cc to milliseconds. */
    static long timeMs(String time) {
        String[] parts = time.trim().split("[:.]");
        return ((Long.parseLong(parts[0]) * 60 + Long.parseLong(parts[1])) * 60 + Long.parseLong(parts[2])) * 1000
                + Long.parseLong(parts[3]) * 10;
    }
}
