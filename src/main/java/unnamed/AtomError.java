package unnamed;

/** A problem found in an MP4 atom. */
public interface AtomError {
}
