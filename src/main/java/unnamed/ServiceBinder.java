package unnamed;

import android.os.IBinder;

/**
 * Passes the binder, string and int unchanged to ServiceBinderBase and adds no behavior.
 */
public final class ServiceBinder extends ServiceBinderBase {
    public ServiceBinder(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }
}
