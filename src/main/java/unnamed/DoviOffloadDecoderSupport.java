package unnamed;

import java.util.List;

/** A Dolby Vision decoder, its MIME type and the profiles and levels it takes. */
public final class DoviOffloadDecoderSupport {
    public final String name;
    public final String mimeType;
    public final List<DoviDecoderLevelSupport> profileLevels;

    public DoviOffloadDecoderSupport(String name, String mimeType, List<DoviDecoderLevelSupport> profileLevels) {
        this.name = name;
        this.mimeType = mimeType;
        this.profileLevels = profileLevels;
    }
}
