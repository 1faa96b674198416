package unnamed;

import android.graphics.Insets;
import android.view.WindowInsets;

/** Insets of the configured types, read from a window's insets. */
public class InsetsImplBase extends InsetsHolder {
    public final InsetsCompat config;
    public final Insets insets;

    public InsetsImplBase(InsetsCompat config, WindowInsets windowInsets) {
        this.config = config;
        this.insets = windowInsets.getInsets(config.types);
    }
}
