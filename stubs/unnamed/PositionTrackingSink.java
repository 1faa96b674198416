package unnamed;

import java.util.concurrent.atomic.AtomicLong;

/** Playback engine stand-in (ExoPlayer cannot run here): a sink that records the position it has written to. */
public final class PositionTrackingSink implements AudioOutput {
    public final AudioOutput output;
    public final AtomicLong positionUs;
    public final EventLogger logger;

    public PositionTrackingSink(AudioOutput output, AtomicLong positionUs, EventLogger logger) {
        this.output = output;
        this.positionUs = positionUs;
        this.logger = logger;
    }
}
