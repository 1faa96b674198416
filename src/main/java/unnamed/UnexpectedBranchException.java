package unnamed;

/** A value that no branch of a closed set takes. */
public final class UnexpectedBranchException extends RuntimeException {
}
