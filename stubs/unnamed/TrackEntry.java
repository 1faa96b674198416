package unnamed;

/**
 * Playback engine stand-in (ExoPlayer cannot run here): a track group with each format's support (4 handled, 3 exceeds
 * capabilities, lower not handled) and whether it is selected, as Tracks.Group.
 */
public final class TrackEntry implements TrackSource {
    public final TrackGroup track;
    public final int[] support;
    public final boolean[] selected;

    public TrackEntry(TrackGroup track, int[] support, boolean[] selected) {
        this.track = track;
        this.support = support;
        this.selected = selected;
    }

    public boolean isSelected() {
        for (boolean s : selected) {
            if (s) {
                return true;
            }
        }
        return false;
    }

    public MediaFormat2 formatAt(int index) {
        return track.formats[index];
    }
}
