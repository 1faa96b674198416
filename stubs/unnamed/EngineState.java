package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): where playback is (ms) and how much is buffered ahead (us). */
public final class EngineState {
    public long position;
    public long buffered;
}
