package com.sellafen.libass;

import java.util.concurrent.Callable;

/**
 * libass stand-in (the native library is not on this machine): the library handle. Calls into it
 * run one at a time; it makes tracks and takes the font setup. Nothing is drawn.
 */
public final class Ass {
    private long nextHandle = 1;

    /** Runs the call while holding the library. */
    public synchronized Object call(Callable<?> call) throws Exception {
        return call.call();
    }

    public synchronized AssTrack newTrack() {
        return new AssTrack(nextHandle++);
    }

    /** Takes the font setup; with nothing to draw, there is nothing to load. */
    public synchronized void setFonts() {
    }
}
