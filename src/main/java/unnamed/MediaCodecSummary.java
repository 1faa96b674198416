package unnamed;

import java.util.List;

/** A decoder, its MIME type, the profiles it takes and whether it decodes in software only. */
public final class MediaCodecSummary {
    public final String name;
    public final String mimeType;
    public final List<Integer> profiles;
    public final boolean softwareOnly;

    public MediaCodecSummary(String name, String mimeType, List<Integer> profiles, boolean softwareOnly) {
        this.name = name;
        this.mimeType = mimeType;
        this.profiles = profiles;
        this.softwareOnly = softwareOnly;
    }
}
