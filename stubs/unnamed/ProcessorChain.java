package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): a chain of audio processors, in order. */
public final class ProcessorChain implements AudioProcessorChain {
    public final SampleProcessor[] processors;

    public ProcessorChain(SampleProcessor[] processors) {
        this.processors = processors;
    }
}
