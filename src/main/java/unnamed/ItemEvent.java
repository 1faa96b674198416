package unnamed;

/** mpv started a file (event 6); timeUs is null when not given. */
public final class ItemEvent {
    public final Long timeUs;

    public ItemEvent(Long timeUs) {
        this.timeUs = timeUs;
    }
}
