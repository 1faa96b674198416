/*
 * Finds the Activity behind a context, reads its decor view's root window insets and raises an
 * InsetsHolder's caption height to cover the caption bar rectangles.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Window;
import android.view.WindowInsets;

import java.util.Collections;
import java.util.List;

public final class WindowInsetsHelper {
    /** Raises the holder's caption height to the lowest bottom edge of the window's caption bar rects. */
    public static void applyCaptionBarInset(Context context, InsetsHolder insetsHolder) {
        Activity activity = ContextSwitcher.findActivity(context);
        WindowInsets windowInsets = null;
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                windowInsets = window.getDecorView().getRootWindowInsets();
            }
        }
        // With no activity, no window or no root insets, the list is empty and captionHeight stays
        // as it was.
        List emptyList = windowInsets != null ? windowInsets.getBoundingRects(WindowInsets.Type.captionBar()) : Collections.EMPTY_LIST;
        int i = insetsHolder.captionHeight;
        for (Rect rect2 : (List<Rect>) emptyList) {
            // The height only grows: starting at 40 with rectangle bottoms 32 and 56, it becomes
            // 56.
            i = Math.max(i, rect2.bottom);
        }
        insetsHolder.captionHeight = i;
    }
}
