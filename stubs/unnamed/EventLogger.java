package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): where the renderers factory and its sinks log. */
public interface EventLogger {
    void write(String level, String tag, String message);
}
