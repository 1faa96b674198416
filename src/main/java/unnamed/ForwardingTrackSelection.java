/*
 * Track selection adding nothing to WrappedSelection; it forwards its source.
 */
package unnamed;

public final class ForwardingTrackSelection extends WrappedSelection {

    public ForwardingTrackSelection(SelectionSource trackSelection) {
        super(trackSelection);
    }

}
