/*
 * Runs each task by posting it to a handler for the main looper; execute returns without waiting
 * for the task.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadExecutor implements Executor2 {
    public final Handler mainHandler = HandlerFactory.create(Looper.getMainLooper());

    @Override
    public void execute(Task task) {
        this.mainHandler.post(task);
    }
}
