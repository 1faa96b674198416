/*
 * Turns the window extensions' layout info into a WindowLayout, keeping only folding features and
 * keeping their order. Each one becomes a Fold with its bounds, a hinge flag that is set when its
 * type is a hinge, and a half-opened flag taken from its state.
 */
package unnamed;

import android.content.Context;

import androidx.window.extensions.layout.DisplayFeature;
import androidx.window.extensions.layout.FoldingFeature;
import androidx.window.extensions.layout.WindowLayoutInfo;

import java.util.ArrayList;
import java.util.List;

public final class WindowLayoutMapper {
    private WindowLayoutMapper() {}

    /** The folding features of the info, in order; other features are left out. */
    public static WindowLayout toWindowLayout(Context context, WindowLayoutInfo info) {
        List<WindowLayout.Fold> folds = new ArrayList<>();
        // Display features of any other kind are skipped, so an info with no folding feature gives
        // a WindowLayout with an empty fold list.
        for (DisplayFeature feature : info.getDisplayFeatures()) {
            if (feature instanceof FoldingFeature) {
                FoldingFeature fold = (FoldingFeature) feature;
                folds.add(new WindowLayout.Fold(fold.getBounds(), fold.getType() == FoldingFeature.TYPE_HINGE,
                        fold.getState() == FoldingFeature.STATE_HALF_OPENED));
            }
        }
        return new WindowLayout(folds);
    }
}
