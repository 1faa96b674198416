package unnamed;

import android.os.Handler;

/** The handler that flushes a listener registry. */
public final class HandlerWrapper {
    public final Handler handler;

    public HandlerWrapper(Handler handler) {
        this.handler = handler;
    }
}
