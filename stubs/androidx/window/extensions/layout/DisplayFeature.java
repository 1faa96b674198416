package androidx.window.extensions.layout;

import android.graphics.Rect;

/** Window extensions stand-in: a feature of the display, with its bounds in the window. */
public interface DisplayFeature {
    Rect getBounds();
}
