package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): decides whether a failed load is tried again. */
public abstract class ErrorPolicy {
    public abstract boolean shouldRetry(Throwable t);
}
