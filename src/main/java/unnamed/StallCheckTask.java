package unnamed;

/**
 * The resume-stall check (kind 1): runs one window after playback resumed. If no frame was
 * rendered since, playback is kicked by seeking to where it stands, and the recovery is counted.
 */
public final class StallCheckTask implements Runnable {
    public final int kind;
    public final long windowMs;
    public final PlayerCore core;

    public StallCheckTask(int kind, long windowMs, PlayerCore core) {
        this.kind = kind;
        this.windowMs = windowMs;
        this.core = core;
    }

    @Override
    public void run() {
        PlayerCore core = this.core;
        if (core.pendingStallCheck != this) {
            return;
        }
        core.pendingStallCheck = null;
        PlayerEngine engine = core.exoPlayer;
        if (engine == null || core.stallState != 2) {
            return;
        }
        engine.refreshTracks();
        DecoderInfo counters = engine.decoderInfo;
        int frames = counters != null ? counters.frameCount : 0;
        if (frames > core.stallBaselineFrames) {
            core.stallState = 0;
            return;
        }
        core.recoveryCount++;
        core.stallState = 3;
        core.log("warn", "resume-stall", "No frame in " + windowMs + "ms after resuming at " + core.stallBaselinePosition
                + "ms — recovering (" + core.recoveryCount + "/5)");
        engine.seekTo(engine.getPosition());
    }
}
