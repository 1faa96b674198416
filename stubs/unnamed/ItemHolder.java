package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): a listener of a renderer's events. */
public class ItemHolder {
}
