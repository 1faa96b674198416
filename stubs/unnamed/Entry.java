package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): an entry of the engine's queue. */
public interface Entry {
}
