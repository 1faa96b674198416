package unnamed;

import java.util.concurrent.atomic.AtomicLong;

/** Playback engine stand-in (ExoPlayer cannot run here): the PCM sink that switches outputs while keeping its position. */
public final class SwitchingAudioSink implements AudioOutput {
    public final ProcessingSink sink;
    public final AtomicLong positionUs;
    public final TrackSelectorImpl trackSelector;
    public final BandwidthMeterImpl bandwidthMeter;
    public final EventLogger logger;

    public SwitchingAudioSink(ProcessingSink sink, AtomicLong positionUs, AtomicLong sharedPositionUs,
            TrackSelectorImpl trackSelector, BandwidthMeterImpl bandwidthMeter, EventLogger logger) {
        this.sink = sink;
        this.positionUs = positionUs;
        this.trackSelector = trackSelector;
        this.bandwidthMeter = bandwidthMeter;
        this.logger = logger;
    }
}
