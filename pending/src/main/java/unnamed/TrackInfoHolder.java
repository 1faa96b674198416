package unnamed;

/**
 * Returns exactly the values given at construction; trackIndex may be null, and trackGroup has no
 * getter here.
 */
public final class TrackInfoHolder extends TrackBase {
    public final MediaGroup group;
    public final TrackGroup2 trackGroup;
    public final Format format;
    public final Integer trackIndex;

    public TrackInfoHolder(MediaGroup group, TrackGroup2 trackGroup, Format format, Integer trackIndex) {
        this.group = group;
        this.trackGroup = trackGroup;
        this.format = format;
        this.trackIndex = trackIndex;
    }

    @Override
    public final Format getFormat() {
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
