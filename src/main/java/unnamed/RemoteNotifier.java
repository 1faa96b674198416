package unnamed;

/** A notification side channel in another process, reached through its binder. */
public interface RemoteNotifier {
    String DESCRIPTOR = "android.support.v4.app.INotificationSideChannel";
}
