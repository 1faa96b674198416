package unnamed;

import android.os.Handler;
import android.util.Log;

final class ShutdownWaiter {
    private ShutdownWaiter() {}

    /** Sends the shutdown message and waits up to a second for its thread to quit. */
    static void send(Handler handler, int what, ShutdownRequest request) {
        synchronized (request.lock) {
            handler.obtainMessage(what, request).sendToTarget();
            try {
                request.lock.wait(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                Log.w("ShutdownWaiter", "Interrupted while waiting for " + handler.getLooper().getThread().getName());
            }
        }
    }
}
