package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): the engine's state for a playlist: what a stop resets it to. */
public final class StateSnapshot {
    public static final StateSnapshot DEFAULT = new StateSnapshot(ItemList.EMPTY);

    public StateSnapshot(ItemList items) {
    }
}
