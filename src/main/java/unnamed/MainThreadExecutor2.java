/*
 * Runs tasks by posting them to a Handler; the no-argument constructor binds one to the main
 * looper with mode 2. Modes 0 and 1 throw RejectedExecutionException when post returns false. Any
 * other mode ignores the post result.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class MainThreadExecutor2 implements Executor {

    public final int mode;
    public final Handler mHandler;

    public MainThreadExecutor2() {
        mode = 2;
        mHandler = new MainThreadHandler(Looper.getMainLooper());
    }

    @Override
    public final void execute(Runnable command) {
        switch (mode) {
            case 0:
                if (!mHandler.post(command)) {
                    throw new RejectedExecutionException(mHandler + " is shutting down");
                }
                return;
            case 1:
                if (!mHandler.post(command)) {
                    throw new RejectedExecutionException(mHandler + " is shutting down");
                }
                return;
            // Needs mHandler to be a MainThreadHandler. A plain Handler passed with a mode other
            // than 0 or 1 causes a ClassCastException here.
            default:
                ((MainThreadHandler) mHandler).post(command);
        }
    }

    public MainThreadExecutor2(Handler handler, int mode) {
        this.mode = mode;
        mHandler = handler;
    }
}
