package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): the empty track set, and a snapshot of queued entries. */
public final class Tracks {
    public final java.util.List<Entry> entries;

    private Tracks(java.util.List<Entry> entries) {
        this.entries = entries;
    }

    public static Tracks from(EntryList list) {
        return new Tracks(java.util.List.copyOf(list.toList()));
    }

    public static final TrackSet EMPTY = new TrackSet(new TrackGroupList());
}
