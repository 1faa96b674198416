package unnamed;

/** The format a payload is written in. */
public interface OutputFormat {
}
