package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): what a selected track comes from. */
public interface TrackSource {
}
