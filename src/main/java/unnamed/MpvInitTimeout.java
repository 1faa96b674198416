/*
 * Runs when the fallback's init deadline passes. If init has not settled, it claims the shared
 * flag, disposes the mpv core, clears the player's reference to it and reports a timeout failure.
 */
package unnamed;

import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/** Gives up on an mpv fallback whose init has not answered in time. */
public final class MpvInitTimeout implements Runnable {
    public final AtomicBoolean settled;
    public final int token;
    public final PlayerRef player;
    public final MpvPlayerCore mpv;
    public final int errorCode;

    public MpvInitTimeout(AtomicBoolean settled, int token, PlayerRef player, MpvPlayerCore mpv, int errorCode) {
        this.settled = settled;
        this.token = token;
        this.player = player;
        this.mpv = mpv;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        // Losing this race means MpvInitCallback already settled, so nothing happens.
        if (settled.compareAndSet(false, true)) {
            mpv.dispose(null);
            // The reference is cleared only while it still points at this core.
            if (player.mpv == mpv) {
                player.mpv = null;
            }
            player.reportFailure(errorCode, new TimeoutException("MPV init took over 10 s"), "MPV fallback timed out");
        }
    }
}
