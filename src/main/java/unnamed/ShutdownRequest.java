package unnamed;

import java.util.function.Supplier;

/** Ends a thread: onShutdown runs on it, then waiters on lock are woken. */
public final class ShutdownRequest {
    public final Supplier<?> onShutdown;
    public final Object lock = new Object();

    public ShutdownRequest(Supplier<?> onShutdown) {
        this.onShutdown = onShutdown;
    }
}
