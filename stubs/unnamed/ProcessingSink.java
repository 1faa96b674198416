package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): a sink that runs its processors, then writes to its output. */
public final class ProcessingSink implements AudioOutput {
    public final AudioProcessorChain processorChain;
    public final AudioOutput output;

    public ProcessingSink(AudioProcessorChain processorChain, AudioOutput output) {
        this.processorChain = processorChain;
        this.output = output;
    }
}
