package unnamed;

/** The name a track's data is stored under. */
public final class TrackKey {
    public final String name;

    public TrackKey(String name) {
        this.name = name;
    }
}
