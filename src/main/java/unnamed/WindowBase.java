package unnamed;

import android.view.Window;

/** Controls the look of a window's system bars. */
public abstract class WindowBase {
    public final Window window;

    protected WindowBase(Window window) {
        this.window = window;
    }

    public abstract void setLightStatusBar(boolean enabled);
}
