package unnamed;

import android.graphics.Rect;

import java.util.List;

/** The window's folds and hinges: each with its bounds, whether it is a hinge, and whether it is half opened. */
public final class WindowLayout {
    public static final class Fold {
        public final Rect bounds;
        public final boolean hinge;
        public final boolean halfOpened;

        public Fold(Rect bounds, boolean hinge, boolean halfOpened) {
            this.bounds = bounds;
            this.hinge = hinge;
            this.halfOpened = halfOpened;
        }
    }

    public final List<Fold> folds;

    public WindowLayout(List<Fold> folds) {
        this.folds = folds;
    }
}
