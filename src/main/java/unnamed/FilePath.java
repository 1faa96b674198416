/*
 * Wraps a path string as a value: two instances are equal, and hash alike, exactly when their
 * strings are equal.
 */
package unnamed;

/** A canonical absolute file path. */
public final class FilePath {
    public final String path;

    public FilePath(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FilePath && path.equals(((FilePath) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
