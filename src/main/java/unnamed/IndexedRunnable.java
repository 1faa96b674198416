package unnamed;

import com.sellafen.vyse_tv.MainActivity;

/**
 * Work posted to a view. Kind 2 refreshes the activity's focus holder after a stop, once, and only
 * while the activity is started.
 */
public final class IndexedRunnable implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final FocusHolderView view;

    public IndexedRunnable(int kind, MainActivity activity, android.view.View view) {
        this.kind = kind;
        this.activity = activity;
        this.view = (FocusHolderView) view;
    }

    @Override
    public void run() {
        if (activity.isStarted && activity.needsViewRefresh) {
            activity.needsViewRefresh = false;
            view.refresh();
        }
    }
}
