package unnamed;

/** A capability the audio support cache cannot answer. */
public final class UnsupportedCapabilityException extends RuntimeException {
}
