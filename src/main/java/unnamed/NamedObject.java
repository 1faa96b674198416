package unnamed;

/** Something with a name. */
public interface NamedObject {
    String getName();
}
