package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): the playback speed. */
public final class PlaybackParameters {
    public final float speed;

    public PlaybackParameters(float speed) {
        this.speed = speed;
    }
}
