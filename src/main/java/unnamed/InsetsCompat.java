package unnamed;

/** Which inset types an insets holder reads. */
public final class InsetsCompat {
    public final int types;

    public InsetsCompat(int types) {
        this.types = types;
    }
}
