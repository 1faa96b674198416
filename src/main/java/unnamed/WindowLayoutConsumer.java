package unnamed;

import androidx.window.extensions.layout.WindowLayoutInfo;

import kotlin.Unit;

public final class WindowLayoutConsumer extends BoundCallable implements ResultCallback2 {
    public WindowLayoutConsumer(int arity, Object receiver, Class owner, String name, String signature, int flags, int variant) {
        super(arity, receiver, owner, name, signature, flags, variant);
    }

    @Override
    public final Object format(Object obj0) {
        // The argument must be a WindowLayoutInfo and the receiver a WindowLayoutTracker. Any other
        // type throws ClassCastException.
        WindowLayoutInfo info = (WindowLayoutInfo) obj0;
        ((WindowLayoutTracker) receiver).onWindowLayoutChanged(info);
        return Unit.INSTANCE;
    }
}
