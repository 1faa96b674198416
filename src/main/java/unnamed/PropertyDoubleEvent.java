package unnamed;

/** An observed property changed to a value; id is the observation's id, or null. */
public final class PropertyDoubleEvent {
    public final String name;
    public final double value;
    public final Long id;

    public PropertyDoubleEvent(String name, double value, Long id) {
        this.name = name;
        this.value = value;
        this.id = id;
    }
}
