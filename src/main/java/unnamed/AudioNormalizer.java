package unnamed;

/** Loudness normalization of the decoded audio: on once enabled, off after a reset. */
public final class AudioNormalizer {
    public boolean enabled;

    public void enable() {
        enabled = true;
    }

    public void reset() {
        enabled = false;
    }
}
