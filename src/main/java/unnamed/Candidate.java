package unnamed;

/** A value seen at a time, ordered by how close it is to a reference. */
public final class Candidate {
    public final float value;
    public final long timestampMs;

    public Candidate(float value, long timestampMs) {
        this.value = value;
        this.timestampMs = timestampMs;
    }

    public long timestamp() {
        return timestampMs;
    }
}
