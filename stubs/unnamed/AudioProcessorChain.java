package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): the audio processors a sink runs samples through. */
public interface AudioProcessorChain {
}
