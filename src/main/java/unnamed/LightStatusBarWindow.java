/*
 * Sets or clears bit 16 of the decor view's system UI visibility; enabling also clears one window
 * flag and adds another first.
 */
package unnamed;

import android.view.View;
import android.view.Window;

public final class LightStatusBarWindow extends WindowBase {
    public LightStatusBarWindow(Window window) {
        super(window);
    }

    @Override
    public final void setLightStatusBar(boolean enabled) {
        if (enabled) {
            this.window.clearFlags(134217728);
            Window window = this.window;
            window.addFlags(Integer.MIN_VALUE);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 16);
            return;
        }
        View decorView = this.window.getDecorView();
        // Masking with -17 clears only bit 16; the window flags changed when enabling stay
        // changed.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & (-17));
    }
}
