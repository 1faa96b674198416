/*
 * Holds one notification post request (package, id, tag and Notification) and sends it to a
 * RemoteNotifier as a raw binder transaction. notifyRemote writes the fields into a Parcel in a
 * fixed order, so the receiving side must read them in that same order.
 */
package unnamed;

import android.app.Notification;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.Objects;

public final class NotifyTask {

    public final String packageName;
    public final int id;
    public final String tag;
    public final Notification notification;

    public NotifyTask(String packageName, int id, String tag, Notification notification) {
        this.packageName = packageName;
        this.id = id;
        this.tag = tag;
        this.notification = notification;
    }

    public final void notifyRemote(RemoteNotifier remoteNotifier) throws RemoteException {
        String pkg = packageName;
        int notifyId = id;
        String notifyTag = tag;
        Notification payload = this.notification;
        // Only RemoteNotifierProxy is handled here; any other RemoteNotifier implementation fails
        // this cast.
        var proxy = (RemoteNotifierProxy) remoteNotifier;
        Objects.requireNonNull(proxy);
        // The parcel is recycled in the finally block, so it goes back to the pool even when
        // transact throws RemoteException.
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(RemoteNotifier.DESCRIPTOR);
            parcel.writeString(pkg);
            parcel.writeInt(notifyId);
            parcel.writeString(notifyTag);
            // writeTypedObject first writes a presence marker, so a null notification is sent as
            // "absent" rather than failing.
            parcel.writeTypedObject(payload, 0);
            // The first call transaction is sent one-way with no reply parcel, so
            // the call does not wait for the remote side.
            proxy.remote.transact(IBinder.FIRST_CALL_TRANSACTION, parcel, null, IBinder.FLAG_ONEWAY);
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public final String toString() {
        return StringFormatter.join(new StringBuilder("NotifyTask[packageName:").append(packageName).append(", id:").append(id).append(", tag:"), tag, "]");
    }
}
