package unnamed;

import android.os.IBinder;

/**
 * Passes the binder, name and version unchanged to ServiceBinderBase and adds no behavior.
 */
public final class ServiceBinder extends ServiceBinderBase {
    public ServiceBinder(IBinder binder, String name, int version) {
        super(binder, name, version);
    }
}
