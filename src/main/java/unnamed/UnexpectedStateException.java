package unnamed;

/** A state that a switch over all states cannot reach. */
public final class UnexpectedStateException extends RuntimeException {
}
