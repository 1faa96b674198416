/*
 * Runs on the main thread once mpv has closed. It empties the container and detaches it from root,
 * clears the core's video output, and only then completes the dispose request through the
 * supplier. That order means the reply comes after the view teardown.
 */
package unnamed;

import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Removes the core's views once mpv is closed, then completes the dispose request. */
public final class MainThreadDisposeTask implements Runnable {
    public final SurfaceView surface;
    public final MpvPlayerCore core;
    public final SurfaceView overlaySurface;
    public final FrameLayout container;
    public final ViewGroup root;
    public final ValueSupplier completion;

    public MainThreadDisposeTask(SurfaceView surface, MpvPlayerCore core, SurfaceView overlaySurface, FrameLayout container,
            ViewGroup root, ValueSupplier completion) {
        this.surface = surface;
        this.core = core;
        this.overlaySurface = overlaySurface;
        this.container = container;
        this.root = root;
        this.completion = completion;
    }

    @Override
    public void run() {
        // A null container skips the view removal, but the output is still cleared and the request
        // still completed.
        if (container != null) {
            container.removeAllViews();
            if (root != null) {
                root.removeView(container);
            }
        }
        core.videoOutput = null;
        completion.get();
    }
}
