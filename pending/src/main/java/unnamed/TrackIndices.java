package unnamed;

public final class TrackIndices {

    public final nl0 tracks;

    public final int[] indices;

    /**
     * Every variant builds the same state. Variant is not stored, and indices keeps the caller's
     * array.
     */
    public TrackIndices(hi1 mediaItem, int[] indices, int variant) {
        switch (variant) {
            case 1:
                this.tracks = nl0.o(mediaItem);
                this.indices = indices;
                return;
            case 2:
                this.tracks = nl0.o(mediaItem);
                this.indices = indices;
                return;
            default:
                this.tracks = nl0.o(mediaItem);
                this.indices = indices;
                return;
        }
    }
}
