package unnamed;

/** An observed property changed and has no value to report; id is the observation's id, or null. */
public final class PropertyFlagEvent {
    public final String name;
    public final Long id;

    public PropertyFlagEvent(String name, Long id) {
        this.name = name;
        this.id = id;
    }
}
