/*
 * Insets implementation that passes its InsetsCompat and WindowInsets to InsetsImplBase.
 */
package unnamed;

import android.view.WindowInsets;

public class WindowInsetsHolder extends InsetsImplBase {
   public WindowInsetsHolder(InsetsCompat releasePoolConstants, WindowInsets windowInsets) {
      super(releasePoolConstants, windowInsets);
   }
}
