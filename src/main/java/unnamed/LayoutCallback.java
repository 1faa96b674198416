package unnamed;

/** A listener that a window layout tracker replays the last layout to. */
public interface LayoutCallback extends LayoutListener {
}
