package androidx.window.extensions.layout;

import java.util.List;

/**
 * Window extensions stand-in (the device's extensions library is not served here): what the
 * window's display features are, such as a fold.
 */
public final class WindowLayoutInfo {
    private final List<DisplayFeature> displayFeatures;

    public WindowLayoutInfo(List<DisplayFeature> displayFeatures) {
        this.displayFeatures = displayFeatures;
    }

    public List<DisplayFeature> getDisplayFeatures() {
        return displayFeatures;
    }
}
