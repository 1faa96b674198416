package androidx.window.extensions.layout;

import android.graphics.Rect;

/** Window extensions stand-in: a fold or hinge; type 1 fold, 2 hinge; state 1 flat, 2 half opened. */
public final class FoldingFeature implements DisplayFeature {
    public static final int TYPE_HINGE = 2;
    public static final int STATE_HALF_OPENED = 2;

    private final Rect bounds;
    private final int type;
    private final int state;

    public FoldingFeature(Rect bounds, int type, int state) {
        this.bounds = bounds;
        this.type = type;
        this.state = state;
    }

    @Override
    public Rect getBounds() {
        return bounds;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }
}
