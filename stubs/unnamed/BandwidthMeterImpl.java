package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): the bandwidth meter. */
public final class BandwidthMeterImpl {
}
