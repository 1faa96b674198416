package unnamed;

/** An observed property changed to a value; id is the observation's id, or null. */
public final class PropertyIntEvent {
    public final String name;
    public final long value;
    public final Long id;

    public PropertyIntEvent(String name, long value, Long id) {
        this.name = name;
        this.value = value;
        this.id = id;
    }
}
