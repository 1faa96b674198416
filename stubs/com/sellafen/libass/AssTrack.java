package com.sellafen.libass;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * libass stand-in: a subtitle track. It keeps the start and end of each "Dialogue:" line fed to
 * it (header or samples); nothing is drawn.
 */
public final class AssTrack {
    public final Object lock = new Object();
    public final long handle;
    public volatile boolean released;
    private final List<long[]> events = new ArrayList<>();

    AssTrack(long handle) {
        this.handle = handle;
    }

    public void feed(byte[] data, int offset, int length) {
        String text = new String(data, offset, length, StandardCharsets.UTF_8);
        synchronized (lock) {
            for (String line : text.split("\r?\n")) {
                if (line.startsWith("Dialogue:")) {
                    String[] fields = line.substring(9).split(",", 4);
                    if (fields.length >= 3) {
                        events.add(new long[] {timeMs(fields[1]), timeMs(fields[2])});
                    }
                }
            }
        }
    }

    public int eventCount() {
        synchronized (lock) {
            return events.size();
        }
    }

    /** h:mm:ss.cc to milliseconds. */
    static long timeMs(String time) {
        String[] parts = time.trim().split("[:.]");
        return ((Long.parseLong(parts[0]) * 60 + Long.parseLong(parts[1])) * 60 + Long.parseLong(parts[2])) * 1000
                + Long.parseLong(parts[3]) * 10;
    }
}
