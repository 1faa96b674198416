package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): a track selection that forwards to another. */
public class WrappedSelection implements SelectionSource {
    public final SelectionSource delegate;

    public WrappedSelection(SelectionSource delegate) {
        this.delegate = delegate;
    }
}
