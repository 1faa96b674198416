/*
 * Thread factory whose kind picks the thread name; kinds 0 and 1 give daemon threads, and any
 * other kind gives a non-daemon thread.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {

    /**
     * 0 selects the diagnostics name, 1 the hook-timeout name, and any other value the audio-track
     * release name.
     */
    public final int kind;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (kind) {
            case 0: {
                Thread thread = new Thread(runnable, "vyse-runtime-diagnostics");
                thread.setDaemon(true);
                return thread;
            }

            case 1: {
                Thread thread = new Thread(runnable, "mpv-hook-timeout");
                thread.setDaemon(true);
                return thread;
            }

            // Left non-daemon, so this thread can keep the JVM alive until its task finishes.
            default:
                return new Thread(runnable, "ExoPlayer:AudioTrackReleaseThread");
        }
    }
}
