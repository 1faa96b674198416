package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import com.sellafen.vyse_tv.MainActivity;

/**
 * A 1x1 view that keeps d-pad focus inside the host container on TV, so that keys are not lost
 * while nothing else in it can take focus.
 */
public final class FocusAnchorView extends FocusHolderView {
    public final MainActivity activity;
    public final ViewGroup container;

    public FocusAnchorView(Context context, MainActivity activity, ViewGroup container) {
        super(context);
        this.activity = activity;
        this.container = container;
        setFocusable(true);
    }

    /** Takes focus back when the container lost it while the activity was stopped. */
    @Override
    public void refresh() {
        if (!container.hasFocus()) {
            requestFocus();
        }
        invalidate();
    }
}
