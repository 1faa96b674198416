/*
 * Immutable holder of a track format with start and end positions, all set once by the
 * constructor.
 */
package unnamed;

public final class TimeRange {
    public final TrackFormat format;
    public final long startPositionUs;
    public final long endPositionUs;

    public TimeRange(TrackFormat format, long startPositionUs, long endPositionUs) {
        this.format = format;
        this.startPositionUs = startPositionUs;
        this.endPositionUs = endPositionUs;
    }
}
