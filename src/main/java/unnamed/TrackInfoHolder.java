/*
 * A fixed track description that returns the entry, format and index passed to its constructor.
 * getGroup exposes the TrackEntry as a TrackSource.
 */
package unnamed;

public final class TrackInfoHolder extends TrackBase {
    public final TrackEntry group;
    public final TrackGroup trackGroup;
    public final MediaFormat2 format;
    /**
     * The index is boxed, so it can be null where an int could not.
     */
    public final Integer trackIndex;

    public TrackInfoHolder(TrackEntry group, TrackGroup trackGroup, MediaFormat2 format, Integer trackIndex) {
        this.group = group;
        this.trackGroup = trackGroup;
        this.format = format;
        this.trackIndex = trackIndex;
    }

    @Override
    public final MediaFormat2 getFormat() {
        return format;
    }

    @Override
    public final Integer getTrackIndex() {
        return trackIndex;
    }

    @Override
    public final TrackSource getGroup() {
        return group;
    }
}
