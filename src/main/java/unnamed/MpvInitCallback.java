/*
 * Settles an mpv fallback's init once, racing MpvInitTimeout over the shared settled flag. Success
 * is posted to the host handler; error and notImplemented settle as failure on the caller's
 * thread. Whichever side wins the flag acts, and the other does nothing.
 */
package unnamed;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Hears whether the mpv fallback initialized. Unless the timeout settled first: on success the
 * session moves to mpv, which loads the fallback URL where playback stood; on failure it is reported.
 */
public final class MpvInitCallback implements ResultCallback {
    public final AtomicBoolean settled;
    public final PlayerRef player;
    public final MpvInitTimeout timeout;
    public final int token;
    public final MpvPlayerCore mpv;
    public final int errorCode;
    public final PlayerListener listener;
    public final Activity activity;

    public MpvInitCallback(AtomicBoolean settled, PlayerRef player, MpvInitTimeout timeout, int token, MpvPlayerCore mpv,
            int errorCode, PlayerListener listener, Activity activity) {
        this.settled = settled;
        this.player = player;
        this.timeout = timeout;
        this.token = token;
        this.mpv = mpv;
        this.errorCode = errorCode;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void success(Object result) {
        // Only Boolean.TRUE counts as initialized; null or any other result settles as failure.
        player.host.handler.post(() -> settle(Boolean.TRUE.equals(result)));
    }

    private void settle(boolean initialized) {
        // Returns if the timeout already settled, leaving the player untouched.
        if (!settled.compareAndSet(false, true)) {
            return;
        }
        player.host.handler.removeCallbacks(timeout);
        if (!initialized) {
            player.reportFailure(errorCode, new IllegalStateException("MPV initialization failed"), "Failed to initialize MPV fallback");
            return;
        }
        // A changed token or a replaced core makes this init stale, so its core is disposed rather
        // than adopted.
        if (token != player.currentToken || player.mpv != mpv) {
            mpv.dispose(null);
            return;
        }
        // The session switches to mpv before loading, so a bridge on this core stops dropping
        // events.
        player.isMpv = true;
        player.loadMpv(player.fallbackUrl, player.fallbackPositionMs, null);
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        settle(false);
    }

    @Override
    public void notImplemented() {
        settle(false);
    }
}
