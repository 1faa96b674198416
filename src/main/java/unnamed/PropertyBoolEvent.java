package unnamed;

/** An observed property changed to a value; id is the observation's id, or null. */
public final class PropertyBoolEvent {
    public final String name;
    public final boolean value;
    public final Long id;

    public PropertyBoolEvent(String name, boolean value, Long id) {
        this.name = name;
        this.value = value;
        this.id = id;
    }
}
