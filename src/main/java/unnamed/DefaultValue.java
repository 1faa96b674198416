package unnamed;

/** The value that stands for "use the default". */
public final class DefaultValue {
    public static final DefaultValue DEFAULT = new DefaultValue();

    private DefaultValue() {}
}
