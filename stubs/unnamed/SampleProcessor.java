package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): one audio processor. */
public interface SampleProcessor {
}
