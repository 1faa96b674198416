package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): a channel mixing matrix, row by row. */
public final class MixingMatrix {
    public final int inputChannelCount;
    public final float[] coefficients;

    public MixingMatrix(int inputChannelCount, int outputChannelCount, float[] coefficients) {
        this.inputChannelCount = inputChannelCount;
        this.coefficients = coefficients;
    }
}
