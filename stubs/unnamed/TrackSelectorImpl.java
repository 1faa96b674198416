package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): the track selector. */
public final class TrackSelectorImpl {
}
