package unnamed;

/** mpv loaded a file (event 8); timeUs is null when not given. */
public final class IdEvent {
    public final Long timeUs;

    public IdEvent(Long timeUs) {
        this.timeUs = timeUs;
    }
}
