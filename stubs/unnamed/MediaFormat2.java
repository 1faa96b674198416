package unnamed;

import java.util.Objects;

/** Playback engine stand-in (ExoPlayer cannot run here): a track's format, as Format. Numbers the format does not give are -1. */
public final class MediaFormat2 {
    public final String id;
    public final String label;
    public final String mimeType;
    public final String codecs;
    public int width = -1;
    public int height = -1;
    public float frameRate = -1;
    public int channelCount = -1;
    public int sampleRate = -1;

    public MediaFormat2(String id, String label, String mimeType, String codecs) {
        this.id = id;
        this.label = label;
        this.mimeType = mimeType;
        this.codecs = codecs;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MediaFormat2)) {
            return false;
        }
        MediaFormat2 other = (MediaFormat2) o;
        return Objects.equals(id, other.id) && Objects.equals(label, other.label) && Objects.equals(mimeType, other.mimeType)
                && Objects.equals(codecs, other.codecs) && width == other.width && height == other.height
                && frameRate == other.frameRate && channelCount == other.channelCount && sampleRate == other.sampleRate;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, label, mimeType, codecs, width, height, frameRate, channelCount, sampleRate);
    }

    @Override
    public String toString() {
        // Only id, label, MIME type and codecs appear here, unlike media3's Format, whose string
        // also gives bitrate, language, video size, frame rate, channel count and sample rate.
        return "Format(" + id + ", " + label + ", " + mimeType + ", " + codecs + ")";
    }
}
