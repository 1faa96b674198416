package unnamed;

/** A Dolby Vision profile (a CodecProfileLevel bit) and the highest level a decoder takes for it. */
public final class DoviDecoderLevelSupport {
    public final int profile;
    public final int level;

    public DoviDecoderLevelSupport(int profile, int level) {
        this.profile = profile;
        this.level = level;
    }
}
