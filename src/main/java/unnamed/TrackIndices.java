/*
 * Pairs one track group, wrapped in an immutable single-element list, with an array of indices.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class TrackIndices {

    public final List<TrackGroup> tracks;

    public final int[] indices;

    public TrackIndices(TrackGroup mediaItem, int[] indices, int variant) {
        // Every variant sets the same fields, so variant has no effect; the indices array is
        // stored as given, not copied.
        switch (variant) {
            case 1:
                this.tracks = Collections.singletonList(mediaItem);
                this.indices = indices;
                return;
            case 2:
                this.tracks = Collections.singletonList(mediaItem);
                this.indices = indices;
                return;
            default:
                this.tracks = Collections.singletonList(mediaItem);
                this.indices = indices;
                return;
        }
    }
}
