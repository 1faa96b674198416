package unnamed;

import android.os.IBinder;

/** A bound service: its binder, its name and its version. */
public class ServiceBinderBase {
    public final IBinder binder;
    public final String name;
    public final int version;

    public ServiceBinderBase(IBinder binder, String name, int version) {
        this.binder = binder;
        this.name = name;
        this.version = version;
    }
}
