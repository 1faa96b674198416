package com.sellafen.libass;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * libass stand-in (the native renderer is not on this machine): renders a track at a time into a
 * slot. Nothing is drawn; the image stays empty and the result tells whether any event shows and
 * whether that changed since the last render. changeCounter counts changes to the render settings.
 */
public final class AssRender {
    public final Lock lock = new ReentrantLock();
    /** Where frames go; null while there is none. */
    public volatile Object renderTarget;
    public final AtomicLong changeCounter = new AtomicLong();
    private final int[] margins = new int[4];
    private List<Integer> lastVisible;

    /** Sets the margins around the video (top, bottom, left, right). */
    public void setMargins(int top, int bottom, int left, int right) {
        lock.lock();
        try {
            margins[0] = top;
            margins[1] = bottom;
            margins[2] = left;
            margins[3] = right;
            changeCounter.incrementAndGet();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Renders the track at the time: writes the number of showing events into meta and returns
     * 0 when the same events show as at the previous render, 2 when they changed.
     */
    public int render(AssTrack track, long timeMs, ByteBuffer image, ByteBuffer meta) {
        List<Integer> visible = track.visibleAt(timeMs);
        meta.putInt(0, visible.size());
        int changed = visible.equals(lastVisible) ? 0 : 2;
        lastVisible = visible;
        return changed;
    }
}
