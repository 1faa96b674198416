package unnamed;

import android.content.Context;

/** Playback engine stand-in (ExoPlayer cannot run here): builds a sink that processes samples before its output sink. */
public final class ProcessingSinkBuilder {
    public final Context context;
    public AudioProcessorChain processorChain;
    public AudioOutput outputSink;

    public ProcessingSinkBuilder(Context context) {
        this.context = context;
    }

    public ProcessingSink build() {
        return new ProcessingSink(processorChain, outputSink);
    }
}
