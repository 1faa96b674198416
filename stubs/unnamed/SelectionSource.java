package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): a track selection. */
public interface SelectionSource {
}
