/*
 * Exception holding a read-only copy of the sniff failures taken from its input. Those failures
 * are appended to the message when there are any.
 */
package unnamed;

/** Thrown when we fail to sniff the input stream. */
public final class SniffFailedException extends MalformedContentException {
  public final ReadOnlyList sniffFailures;

  public SniffFailedException(String message, ItemSource input) {
    super(message, null, false, 1);
    this.sniffFailures = ReadOnlyList.copyOf(input);
  }

  @Override
  public String getMessage() {
    String orig = super.getMessage();
    // With no failures the base message is returned unchanged.
    if (sniffFailures.isEmpty()) {
      return orig;
    }
    return orig + "\nsniff failures: " + sniffFailures;
  }
}
