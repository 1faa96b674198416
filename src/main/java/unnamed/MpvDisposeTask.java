/*
 * Closes a native mpv player and then hands view cleanup back to the main looper. The latch is
 * counted down whether close succeeds or fails, so a thread waiting on it is released either way.
 * On failure it posts an ErrorReportTask and stops. On success it closes the listener if present,
 * clears the host's player and posts a MainThreadDisposeTask with the surfaces and containers.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.beldevex.mpv.MpvPlayer;

import java.util.concurrent.CountDownLatch;

public final class MpvDisposeTask implements Runnable {
    public final MpvPlayer player;
    public final CountDownLatch latch;
    public final CloseListener listener;
    public final MpvPlayerCore host;
    public final ValueSupplier scope;
    public final SurfaceView surface;
    public final SurfaceView overlaySurface;
    public final FrameLayout container;
    public final ViewGroup root;

    public MpvDisposeTask(MpvPlayer player, CountDownLatch latch, CloseListener closeListener, MpvPlayerCore mpvPlayerCore, ValueSupplier valueSupplier, SurfaceView surfaceView, SurfaceView surfaceView2, FrameLayout frameLayout, ViewGroup viewGroup) {
        this.player = player;
        this.latch = latch;
        this.listener = closeListener;
        this.host = mpvPlayerCore;
        this.scope = valueSupplier;
        this.surface = surfaceView;
        this.overlaySurface = surfaceView2;
        this.container = frameLayout;
        this.root = viewGroup;
    }

    @Override
    public final void run() {
        try {
            this.player.close();
        } catch (Exception e) {
            Log.w("MpvPlayerCore", "MPV close failed", e);
            new Handler(Looper.getMainLooper()).post(new ErrorReportTask(13, this.host, this.scope));
            // This return skips the listener close, the player reset and the view cleanup, but the
            // finally block still counts the latch down first.
            return;
        } finally {
            this.latch.countDown();
        }
        if (this.listener != null) {
            this.listener.close();
        }
        // Cleared only after a successful close, so after a failed close the host still refers to
        // this player.
        this.host.player = null;
        if (BuildConfig.DEBUG) {
            Log.d("MpvPlayerCore", "Disposed (native)");
        }
        new Handler(Looper.getMainLooper()).post(new MainThreadDisposeTask(this.surface, this.host, this.overlaySurface, this.container, this.root, this.scope));
    }
}
