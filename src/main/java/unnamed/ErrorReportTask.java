package unnamed;

/** Kind 13: mpv failed to close; reports it, then completes the dispose request. */
public final class ErrorReportTask implements Runnable {
    public final int kind;
    public final MpvPlayerCore core;
    public final ValueSupplier completion;

    public ErrorReportTask(int kind, MpvPlayerCore core, ValueSupplier completion) {
        this.kind = kind;
        this.core = core;
        this.completion = completion;
    }

    @Override
    public void run() {
        core.recordDiagnostic("error", "dispose", "MPV close failed");
        completion.get();
    }
}
