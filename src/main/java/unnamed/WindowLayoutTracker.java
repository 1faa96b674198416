/*
 * Keeps the latest WindowLayout mapped from window-extension layout updates and passes it to
 * registered listeners. Updates and registrations share one ReentrantLock, so listener calls are
 * serialized with additions. A new listener first receives the stored layout, if there is one, and
 * then joins the set, so it neither misses the current state nor gets it twice from a concurrent
 * update.
 */
package unnamed;

import android.content.Context;

import androidx.window.extensions.core.util.function.Consumer;
import androidx.window.extensions.layout.WindowLayoutInfo;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.locks.ReentrantLock;


public final class WindowLayoutTracker implements LayoutListener, Consumer {
    public final Context context;
    public final ReentrantLock lock;
    public final LinkedHashSet listeners;
    public WindowLayout windowLayout;

    public WindowLayoutTracker(Context context) {
        this.context = context;
        this.lock = new ReentrantLock();
        this.listeners = new LinkedHashSet();
    }

    public final void onWindowLayoutChanged(WindowLayoutInfo value) {
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            this.windowLayout = WindowLayoutMapper.toWindowLayout(this.context, value);
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                ((LayoutListener) it.next()).accept(this.windowLayout);
            }
        } finally {
            reentrantLock.unlock();
        }
    }

    @Override
    public final void accept(Object o) {
        // The object must be a WindowLayoutInfo; any other type fails the cast.
        onWindowLayoutChanged((WindowLayoutInfo) o);
    }

    public final void addListener(LayoutCallback listener) {
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            WindowLayout windowLayout = this.windowLayout;
            if (windowLayout != null) {
                listener.accept(windowLayout);
            }
            // The set ignores a duplicate add, but that listener still receives the replay above.
            this.listeners.add(listener);
        } finally {
            reentrantLock.unlock();
        }
    }
}
