package unnamed;

/** What a probe kind without a probe produces: a task that does nothing when run. */
public final class NoOpTask implements Runnable {
    public final int kind;

    public NoOpTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        // Nothing to do by design.
    }
}
