package unnamed;

/** Answers a channel call with a value on the thread that runs it; kind 24 is a stats reply. */
public final class ReplyRunnable implements Runnable {
    public final int kind;
    public final ResultCallback callback;
    public final Object value;

    public ReplyRunnable(int kind, ResultCallback callback, Object value) {
        this.kind = kind;
        this.callback = callback;
        this.value = value;
    }

    @Override
    public void run() {
        callback.success(value);
    }
}
