/*
 * Keeps only the video size limits and audio language, of the many settings the library's
 * selection parameters hold.
 */
package unnamed;

import java.util.Objects;

/** Playback engine stand-in (ExoPlayer cannot run here): track selection parameters: the video size limits and the preferred audio language. */
public class CapabilitiesBase {
    public final int maxVideoWidth;
    public final int maxVideoHeight;
    public final String preferredAudioLanguage;

    public CapabilitiesBase(CodecCapabilitiesBuilder builder) {
        maxVideoWidth = builder.maxVideoWidth;
        maxVideoHeight = builder.maxVideoHeight;
        preferredAudioLanguage = builder.preferredAudioLanguage;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CapabilitiesBase)) {
            return false;
        }
        CapabilitiesBase other = (CapabilitiesBase) o;
        return maxVideoWidth == other.maxVideoWidth && maxVideoHeight == other.maxVideoHeight
                && Objects.equals(preferredAudioLanguage, other.preferredAudioLanguage);
    }

    @Override
    public int hashCode() {
        return Objects.hash(maxVideoWidth, maxVideoHeight, preferredAudioLanguage);
    }
}
