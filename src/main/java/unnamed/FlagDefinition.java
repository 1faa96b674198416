package unnamed;

/** A named on/off setting with its default. */
public class FlagDefinition {
    public final String key;
    public final boolean defaultValue;

    public FlagDefinition(String key, boolean defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }
}
