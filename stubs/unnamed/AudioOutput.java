package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): where decoded or passthrough audio goes, as AudioSink. */
public interface AudioOutput {
}
