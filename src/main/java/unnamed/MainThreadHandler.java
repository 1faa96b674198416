package unnamed;

import android.os.Handler;
import android.os.Looper;

/** A handler for the main looper's thread. */
public final class MainThreadHandler extends Handler {
    public MainThreadHandler(Looper looper) {
        super(looper);
    }
}
