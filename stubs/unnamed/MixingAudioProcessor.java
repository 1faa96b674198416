package unnamed;

import java.util.HashMap;
import java.util.Map;

/** Playback engine stand-in (ExoPlayer cannot run here): mixes channels by the matrix for the input channel count. */
public final class MixingAudioProcessor implements SampleProcessor {
    public final Map<Integer, MixingMatrix> matrices = new HashMap<>();
}
