package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class HandlerFactory {
    private HandlerFactory() {}

    /** A handler whose messages are not held back by sync barriers (API 28 and up). */
    public static Handler create(Looper looper) {
        return android.os.Build.VERSION.SDK_INT >= 28 ? Handler.createAsync(looper) : new Handler(looper);
    }
}
