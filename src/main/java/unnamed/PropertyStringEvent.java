package unnamed;

/** An observed property changed to a value; id is the observation's id, or null. */
public final class PropertyStringEvent {
    public final String name;
    public final String value;
    public final Long id;

    public PropertyStringEvent(String name, String value, Long id) {
        this.name = name;
        this.value = value;
        this.id = id;
    }
}
