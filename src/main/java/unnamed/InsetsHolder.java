package unnamed;

/** Insets kept for the video overlay: the caption bar's height. */
public class InsetsHolder {
    public int captionHeight;
}
