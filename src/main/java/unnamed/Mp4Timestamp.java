/*
 * Immutable value holding an MP4 creation time, modification time and timescale. Equality, hashing
 * and the text form all depend on exactly those three longs.
 */
package unnamed;

/** Represents an MP4 file timestamp. */
public final class Mp4Timestamp implements MetadataEntry {

  public final long creationTimestampSeconds;
  public final long modificationTimestampSeconds;
  public final long timescale;

  public Mp4Timestamp(
      long creationTimestampSeconds, long modificationTimestampSeconds, long timescale) {
    this.creationTimestampSeconds = creationTimestampSeconds;
    this.modificationTimestampSeconds = modificationTimestampSeconds;
    this.timescale = timescale;
  }

  @Override
  public boolean equals(Object obj) {
    // The identity check is a shortcut; instanceof also rejects null.
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Mp4Timestamp)) {
      return false;
    }
    Mp4Timestamp other = (Mp4Timestamp) obj;
    return creationTimestampSeconds == other.creationTimestampSeconds
        && modificationTimestampSeconds == other.modificationTimestampSeconds
        && timescale == other.timescale;
  }

  @Override
  public int hashCode() {
    // Starts from 17 and folds each field in with a factor of 31, so objects that are equal under
    // equals get equal hashes. Field order changes the result.
    int result = 17;
    result = 31 * result + Longs.hashCode(creationTimestampSeconds);
    result = 31 * result + Longs.hashCode(modificationTimestampSeconds);
    result = 31 * result + Longs.hashCode(timescale);
    return result;
  }

  @Override
  public String toString() {
    return "Mp4Timestamp: creation time="
        + creationTimestampSeconds
        + ", modification time="
        + modificationTimestampSeconds
        + ", timescale="
        + timescale;
  }
}
