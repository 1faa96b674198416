/*
 * Runnable that moves a player onto an MPV core after a playback error, if no newer request has
 * replaced this one. It creates the core through the player's factory, attaches an event bridge,
 * stores it on the player and posts a 10000 ms timeout to the host handler before starting the
 * core with an init callback. The timeout and the callback receive the same AtomicBoolean; a
 * synchronous start failure claims it with compareAndSet before the timeout is removed and the
 * failure reported.
 */
package unnamed;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicBoolean;

public final class MpvFallbackTask implements Runnable {
    public final int token;
    public final PlayerRef player;
    public final int errorCode;
    public final PlayerListener listener;

    public MpvFallbackTask(int token, PlayerRef player, int errorCode, PlayerListener listener) {
        this.token = token;
        this.player = player;
        this.errorCode = errorCode;
        this.listener = listener;
    }

    @Override
    public final void run() {
        int errorCode = this.errorCode;
        PlayerListener listener = this.listener;
        PlayerRef player = this.player;
        // The token is read when the task runs, not when it was posted.
        int currentToken = player.currentToken;
        PlayerRef.Host mainThread = player.host;
        int token = this.token;
        // Only switch when no newer playback request has replaced this one.
        if (token == currentToken) {
            Activity activity = player.activity;
            // With no activity there is nothing to build the core from, so the task does nothing.
            if (activity != null) {
                try {
                    MpvPlayerCore mpv = (MpvPlayerCore) player.mpvFactory.create(activity);
                    mpv.eventListener = new MpvEventBridge(player, mpv);
                    player.mpv = mpv;
                    AtomicBoolean settled = new AtomicBoolean(false);
                    MpvInitTimeout timeout = new MpvInitTimeout(settled, token, player, mpv, errorCode);
                    // Posted before start(), so the timeout is already pending whenever the
                    // callback can fire.
                    mainThread.handler.postDelayed(timeout, 10000L);
                    try {
                        mpv.start(new MpvInitCallback(settled, player, timeout, token, mpv, errorCode, listener, activity));
                        return;
                    } catch (Exception e) {
                        // The failure is reported only if nothing has settled the attempt yet.
                        if (settled.compareAndSet(false, true)) {
                            mainThread.handler.removeCallbacks(timeout);
                            player.reportFailure(errorCode, e, "Failed to initialize MPV fallback");
                        }
                        return;
                    }
                } catch (Exception e) {
                    player.reportFailure(errorCode, e, "Failed to switch to MPV fallback");
                }
            }
        }
    }
}
