package unnamed;

/** A rendered subtitle frame: changed is 0 when it equals the previous render; blank when nothing shows. */
public final class SubtitleBitmap {
    public final int changed;
    public final boolean blank;

    /** A blank frame. */
    public SubtitleBitmap(int changed) {
        this(changed, true);
    }

    public SubtitleBitmap(int changed, boolean blank) {
        this.changed = changed;
        this.blank = blank;
    }
}
