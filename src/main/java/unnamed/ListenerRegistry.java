/*
 * Listeners sit in a copy-on-write set, so events can be queued while the set is being walked.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Listeners that hear events in batches: events are queued per listener, and message 1 on the
 * looper flushes each listener's batch.
 */
public final class ListenerRegistry {
    public final CopyOnWriteArraySet<ListenerEntry> listeners = new CopyOnWriteArraySet<>();
    public final FlushCallback flushCallback;
    public final HandlerWrapper handler;

    public ListenerRegistry(Looper looper, FlushCallback flushCallback) {
        this.flushCallback = flushCallback;
        this.handler = new HandlerWrapper(new Handler(looper, new RenderMessageCallback(2, this)));
    }

    public void add(Object listener) {
        // Entries compare by identity, so one listener added twice gives two entries.
        listeners.add(new ListenerEntry(listener));
    }

    public void remove(Object listener) {
        for (ListenerEntry entry : listeners) {
            // Matches by reference, and removes every entry of that listener.
            if (entry.listener == listener) {
                entry.released = true;
                // This is allowed mid-loop because the iterator walks a snapshot.
                listeners.remove(entry);
            }
        }
    }

    public void queueEvent(int flag) {
        for (ListenerEntry entry : listeners) {
            entry.flagsBuilder.add(flag);
            entry.needsFlush = true;
        }
    }

    public void flushEvents() {
        // Posting delivers the flush later on the looper's thread, and each call posts its own
        // message.
        handler.handler.sendEmptyMessage(1);
    }
}
