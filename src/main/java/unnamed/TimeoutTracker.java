package unnamed;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

/**
 * The event queue of one mpv player. Its own worker thread hands each posted event and each hook
 * to the runner, in order. A delivered hook is continued by {@link #continueHook}, or by the
 * timeout when nobody does. Once closed, the worker ends and hands the tracker to its finisher.
 */
public final class TimeoutTracker {
    /** Tells mpv that a hook may go on. */
    public interface HookContinuation {
        void continueHook(long id);
    }

    public static long hookTimeoutMs = 5000;

    public final ReentrantLock lock = new ReentrantLock();
    public final Condition condition = lock.newCondition();
    public boolean closed;
    /** Posted events and hooks (FrameEntry), not yet delivered. */
    public final ArrayDeque<Object> frames = new ArrayDeque<>();
    /** Hooks not yet continued, each with its timeout once delivered (null before). */
    public final HashMap<Long, ScheduledFuture<?>> pendingHooks = new HashMap<>();
    public final HookContinuation hookContinuation;
    private final Consumer<Object> runner;
    private final ScheduledExecutorService timeouts = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(1));

    public TimeoutTracker(String name, Consumer<Object> runner, HookContinuation hookContinuation,
            Consumer<TimeoutTracker> finisher) {
        this.runner = runner;
        this.hookContinuation = hookContinuation;
        Thread worker = new Thread(() -> {
            deliverUntilClosed();
            finisher.accept(this);
        }, name);
        worker.setDaemon(true);
        worker.start();
    }

    /** Queues an event; a closed queue drops it. */
    public void post(Object event) {
        lock.lock();
        try {
            if (!closed) {
                frames.addLast(event);
                condition.signal();
            }
        } finally {
            lock.unlock();
        }
    }

    /** Whether the hook is still waiting to be continued. */
    public boolean contains(long id) {
        lock.lock();
        try {
            return pendingHooks.containsKey(id);
        } finally {
            lock.unlock();
        }
    }

    /** Continues a waiting hook once; returns false when it was not waiting. */
    public boolean continueHook(long id) {
        ScheduledFuture<?> timeout;
        lock.lock();
        try {
            if (!pendingHooks.containsKey(id)) {
                return false;
            }
            timeout = pendingHooks.remove(id);
        } finally {
            lock.unlock();
        }
        if (timeout != null) {
            timeout.cancel(false);
        }
        hookContinuation.continueHook(id);
        return true;
    }

    /** Stops the hook timeouts; the worker calls it through its finisher. */
    public void release() {
        timeouts.shutdownNow();
    }

    private void deliverUntilClosed() {
        while (true) {
            Object next;
            lock.lock();
            try {
                while (!closed && frames.isEmpty()) {
                    condition.awaitUninterruptibly();
                }
                if (closed) {
                    return;
                }
                next = frames.pollFirst();
                if (next instanceof FrameEntry) {
                    long id = ((FrameEntry) next).id;
                    if (pendingHooks.containsKey(id)) {
                        pendingHooks.put(id, timeouts.schedule(() -> {
                            if (continueHook(id)) {
                                Log.w("TimeoutTracker", "Hook " + ((FrameEntry) next).hookName + " timed out");
                            }
                        }, hookTimeoutMs, TimeUnit.MILLISECONDS));
                    }
                }
            } finally {
                lock.unlock();
            }
            try {
                runner.accept(next);
            } catch (RuntimeException e) {
                Log.e("TimeoutTracker", "Event handler failed", e);
            }
        }
    }
}
