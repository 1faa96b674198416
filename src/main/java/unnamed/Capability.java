package unnamed;

/**
 * Audio output capabilities: encoded audio at 48 kHz, encoded audio at 192 kHz, encoded surround
 * on the current route, and spatial audio, which the audio support cache does not answer.
 */
public enum Capability {
    ENCODED_48K, ENCODED_192K, ENCODED_SURROUND, SPATIAL
}
