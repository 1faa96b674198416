package unnamed;

/** The format in which an observed property's changes are reported, with mpv's format ids. */
public enum PropertyObserver {
    NONE(0), STRING(1), FLAG(3), INT64(4), DOUBLE(5);

    public static final PropertyObserver[] entries = values();

    public final int id;

    PropertyObserver(int id) {
        this.id = id;
    }
}
