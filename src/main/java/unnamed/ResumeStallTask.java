package unnamed;

/**
 * The no-frame watchdog of one session: checks every second after the player became ready with
 * video. Once a frame is rendered it stops; while playing with no frame for 8000 ms it gives up
 * on the engine: fallback when there is one, else a retry, else the session fails.
 */
public final class ResumeStallTask implements Runnable {
    public static final long TIMEOUT_MS = 8000L;

    public final int sessionId;
    public final PlayerCore core;
    public final DecoderInfo counters;
    public final int baselineFrames;

    public ResumeStallTask(int sessionId, PlayerCore core, DecoderInfo counters, int baselineFrames) {
        this.sessionId = sessionId;
        this.core = core;
        this.counters = counters;
        this.baselineFrames = baselineFrames;
    }

    @Override
    public void run() {
        PlayerCore core = this.core;
        PlayerEngine engine = core.exoPlayer;
        if (core.stallTimer != this || sessionId != core.sessionId || engine == null) {
            return;
        }
        engine.refreshTracks();
        DecoderInfo now = engine.decoderInfo;
        if (now != null && now.frameCount > baselineFrames) {
            core.stallTimer = null;
            return;
        }
        if (!engine.getPlayWhenReady() || System.currentTimeMillis() - core.lastPlayingChangeMs < TIMEOUT_MS) {
            core.handler.postDelayed(this, 1000L);
            return;
        }
        core.stallTimer = null;
        core.log("warn", "watchdog", "No frame rendered in " + TIMEOUT_MS + "ms");
        if (!core.attemptFallback("no video frames") && !core.tryVideoRetry("no video frames")) {
            core.fail(sessionId, "No video frames were rendered", "no-frames");
        }
    }
}
