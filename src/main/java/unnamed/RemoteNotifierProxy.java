package unnamed;

import android.os.IBinder;

/** The local end of a remote notifier: its binder. */
public final class RemoteNotifierProxy implements RemoteNotifier {
    public final IBinder remote;

    public RemoteNotifierProxy(IBinder remote) {
        this.remote = remote;
    }
}
