package unnamed;

/** Playback restarted (event 21), after a load or a seek; either value is null when not given. */
public final class TimeEvent {
    public final Long timeUs;
    public final Double startSeconds;

    public TimeEvent(Long timeUs, Double startSeconds) {
        this.timeUs = timeUs;
        this.startSeconds = startSeconds;
    }
}
