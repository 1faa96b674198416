/*
 * Holds one process-wide MediaCache, created lazily on first request and shared afterwards.
 */
package unnamed;

import android.content.Context;

public final class PlayerSingleton {
    public static final PlayerSingleton INSTANCE;
    public MediaCache cache;

    static {
        PlayerSingleton singleton = new PlayerSingleton();
        singleton.cache = null;
        INSTANCE = singleton;
    }

    public static MediaCache getCache(Context context) {
        PlayerSingleton instance = INSTANCE;
        // Locking the instance means concurrent first calls build only one cache; later calls
        // ignore the context they pass.
        synchronized(instance) {
            if (instance.cache == null) {
                // Prefers the application context, falling back to the given one when that is
                // null.
                Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        instance.cache = new MediaCache(appContext, false);
            }

            return instance.cache;
        }
    }
}
