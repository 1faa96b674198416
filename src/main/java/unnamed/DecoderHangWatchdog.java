/*
 * Watches one decoder start-up and decides whether the decoder has hung, running on the player's
 * handler and re-posting itself once a second while it waits. Each run first checks that it is
 * still the player's active watchdog for the current session. It then reads the engine's decoder
 * counters and buffered time, and tracks how long input has sat undecoded in the shared
 * StallState. Ordinal 0 of the resulting DecodeState ends the watch, ordinals 1 and 2 re-post it,
 * and ordinal 3 logs the hang and hands off to fallback, retry or error reporting.
 */
package unnamed;

import android.os.SystemClock;

public final class DecoderHangWatchdog implements Runnable {
    public final int generation;
    public final StallState stallState;
    public final PlayerCore player;
    public final String decoderName;

    public DecoderHangWatchdog(PlayerCore player, int generation, StallState stallState, String decoderName) {
        this.player = player;
        this.generation = generation;
        this.stallState = stallState;
        this.decoderName = decoderName;
    }

    @Override
    public final void run() {
        StallState stallState = this.stallState;
        String decoderName = this.decoderName;
        PlayerCore player = this.player;
        // Only the instance stored in player.decoderHangWatchdog may act, so a replaced watchdog
        // whose post is still queued exits without touching shared state.
        if (player.decoderHangWatchdog != this) {
            return;
        }
        int generation = this.generation;
        // A newer session or a released player clears the field, which stops the re-posting chain.
        if (generation != player.sessionId || player.released) {
            player.decoderHangWatchdog = null;
            return;
        }
        String currentDecoder = player.fallbackMpvUrl;
        PlayerEngine engine = player.exoPlayer;
        if (currentDecoder == null || engine == null) {
            player.decoderHangWatchdog = null;
            return;
        }
        engine.refreshTracks();
        DecoderInfo counters = engine.decoderInfo;
        int inputBuffers = counters != null ? counters.inputBufferCount : 0;
        // Any nonzero output-side counter counts as output, and null counters read as 0
        // everywhere.
        int visibleFrames = (counters != null ? counters.frameCount : 0) + (counters != null ? counters.decodeBufferCount : 0) + (counters != null ? counters.skippedInputBufferCount : 0);
        engine.refreshTracks();
        long bufferedMs = StringConstants.bufferedMillis(engine.playbackState.buffered);
        long nowMs = SystemClock.elapsedRealtime();
        // The stall clock starts at the first run with queued input and at least 1000 ms buffered,
        // and any other reading resets it to 0, so the stall time only grows across consecutive
        // qualifying runs.
        if (inputBuffers > 0 && bufferedMs >= 1000L) {
            if (stallState.stallStart == 0L) {
                stallState.stallStart = nowMs;
            }
        } else {
            stallState.stallStart = 0L;
        }
        long stallStart = stallState.stallStart;
        long stallMs = stallStart != 0L ? nowMs - stallStart : 0L;
        // Example: stallStart 10000 and nowMs 15000 give stallMs 5000, which is not below 5000, so
        // HUNG is chosen; frames seen always win over the stall timing.
        int ordinal = (visibleFrames > 0 ? DecodeState.DECODING : inputBuffers > 0 && bufferedMs >= 1000L ? stallMs < 5000L ? DecodeState.WAITING : DecodeState.HUNG : DecodeState.STARVED).ordinal();
        if (ordinal == 0) {
            player.decoderHangWatchdog = null;
            return;
        }
        if (ordinal == 1 || ordinal == 2) {
            player.handler.postDelayed(this, 1000L);
            return;
        }
        if (ordinal != 3) {
            throw new UnexpectedStateException();
        }
        player.log("warn", "fallback", "Decoder hang: " + decoderName + " queued " + inputBuffers + " buffers, 0 output after " + stallMs + "ms with " + bufferedMs + "ms buffered");
        // The watchdog stops and the session counts as ready before fallback or recovery is tried;
        // an error is reported only when both return false.
        player.stopWatchdog();
        player.markReady();
        if (player.attemptFallback("decoder hang: " + decoderName) || player.tryVideoRetry("decoder hang: " + decoderName)) {
            return;
        }
        // Reached only when neither fallback nor retry took over, and it passes the session
        // generation and current URL so the report is tied to this session.
        player.reportError(generation, currentDecoder, player.elapsedSinceStart(), engine.getPlayWhenReady(), "Decoder hang: " + decoderName + " accepted input but produced no output", "video", "Decoder hang: " + decoderName + " took " + inputBuffers + " frames and showed none in " + stallMs + "ms, with " + bufferedMs + "ms of the video waiting");
    }
}
