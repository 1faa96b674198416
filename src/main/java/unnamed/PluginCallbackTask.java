/*
 * Runs one of five player commands picked by kind and answers through a ResultCallback. Kinds 0
 * and 1 clear any pending playWhenReady and turn engine suppression on or off. Kind 2 gathers mpv
 * stats. Kind 3 stops playback, either through an mpv "stop" command or by resetting and stopping
 * the ExoPlayer-side core. Any other kind returns the core's stats tagged with its player type.
 * Every kind except 2 answers synchronously on the thread that runs the task; kind 2 posts its
 * reply to the host handler instead.
 */
package unnamed;

import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PluginCallbackTask implements Runnable {
    public final int kind;
    public final ResultCallback callback;
    public final PlayerRef session;

    /**
     * The argument order differs from the field order: callback comes second and kind comes last.
     */
    public PluginCallbackTask(PlayerRef playerRef, ResultCallback resultCallback, int i) {
        this.kind = i;
        this.session = playerRef;
        this.callback = resultCallback;
    }

    @Override
    public final void run() {
        // Values 0 to 3 select a command, and every other value falls through to the stats reply
        // in default.
        switch (this.kind) {
            case 0:
                PlayerRef playerRef = this.session;
                ResultCallback resultCallback = this.callback;
                PlayerCore playerCore = playerRef.core;
                // A missing core or engine skips the change, but the callback still reports
                // success with null.
                if (playerCore != null) {
                    playerCore.playWhenReady = null;
                    PlayerEngine playbackEngine = playerCore.exoPlayer;
                    if (playbackEngine != null) {
                        playbackEngine.setSuppressed(true);
                    }
                }
                resultCallback.success(null);
                return;
            case 1:
                PlayerRef playerRef2 = this.session;
                ResultCallback resultCallback2 = this.callback;
                PlayerCore playerCore2 = playerRef2.core;
                if (playerCore2 != null) {
                    playerCore2.playWhenReady = null;
                    PlayerEngine playbackEngine2 = playerCore2.exoPlayer;
                    if (playbackEngine2 != null) {
                        playbackEngine2.setSuppressed(false);
                    }
                }
                resultCallback2.success(null);
                return;
            case 2:
                PlayerRef playerRef3 = this.session;
                ResultCallback resultCallback3 = this.callback;
                Map mpvStats;
                // Any Throwable from stats collection is logged and replaced by a map holding only
                // the player type, so the caller always gets a reply.
                try {
                    mpvStats = playerRef3.collectMpvStats();
                } catch (Throwable e) {
                    Log.w("ExoPlayerPlugin", "Failed to collect mpv fallback stats", e);
                    mpvStats = Collections.singletonMap("playerType", "mpv");
                }
                // The reply is wrapped in a ReplyRunnable and posted to the host handler rather
                // than delivered on the current thread.
                playerRef3.host.handler.post(new ReplyRunnable(24, resultCallback3, mpvStats));
                return;
            case 3:
                PlayerRef playerRef4 = this.session;
                ResultCallback resultCallback4 = this.callback;
                // An mpv session is stopped by command and hidden; otherwise the player is reset,
                // the engine stopped, and it is deactivated and hidden.
                if (playerRef4.isMpv) {
                    MpvPlayerCore mpvPlayerCore = playerRef4.mpv;
                    if (mpvPlayerCore != null) {
                        String[] command = {"stop"};
                        MpvOptions options = MpvPlayerCore.OPTIONS;
                        // The command carries a single "stop" word, and a null mpv core is skipped
                        // at each step.
                        mpvPlayerCore.command(command, new CommandArgs(null, 0));
                    }
                    MpvPlayerCore mpvPlayerCore2 = playerRef4.mpv;
                    if (mpvPlayerCore2 != null) {
                        mpvPlayerCore2.setVisible(false);
                    }
                } else {
                    PlayerCore playerCore3 = playerRef4.core;
                    if (playerCore3 != null) {
                        // Watchdog, ready flag, stall state and end state are cleared before the
                        // engine is stopped, so no stale hang check or end event outlives the
                        // stop.
                        playerCore3.stopWatchdog();
                        playerCore3.markReady();
                        playerCore3.resetStallState();
                        playerCore3.clearEndState();
                        PlayerEngine playbackEngine3 = playerCore3.exoPlayer;
                        if (playbackEngine3 != null) {
                            playbackEngine3.refreshTracks();
                            playbackEngine3.stop();
                            Object defaultSnapshot = StateSnapshot.DEFAULT;
                            ItemList emptyItems = ItemList.EMPTY;
                            long position = playbackEngine3.playbackState.position;
                            new StateSnapshot(emptyItems);
                        }
                        // Deactivation and hiding happen even when the engine is null.
                        playerCore3.setActive(false, true);
                        playerCore3.setVisible(false);
                    }
                }
                resultCallback4.success(null);
                return;
            default:
                PlayerRef playerRef5 = this.session;
                ResultCallback resultCallback5 = this.callback;
                PlayerCore playerCore4 = playerRef5.core;
                // A null core yields StatsDefaults.EMPTY, so the reply is never null.
                Map stats = playerCore4 != null ? playerCore4.getStats() : StatsDefaults.EMPTY;
                Map singletonMap2 = Collections.singletonMap("playerType", "exoplayer");
                // The stats are copied into a new insertion-ordered map before playerType is
                // added, so an existing playerType entry is overwritten with "exoplayer" and the
                // source map is left unchanged.
                LinkedHashMap linkedHashMap = new LinkedHashMap(stats);
                linkedHashMap.putAll(singletonMap2);
                resultCallback5.success(linkedHashMap);
                return;
        }
    }
}
