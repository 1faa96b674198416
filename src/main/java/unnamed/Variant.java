package unnamed;

/** How ciphertexts of a key are prefixed: TINK and CRUNCHY with the key id, DEFAULT not at all. */
public final class Variant {
    public static final Variant TINK = new Variant("TINK");
    public static final Variant CRUNCHY = new Variant("CRUNCHY");
    public static final Variant DEFAULT = new Variant("NO_PREFIX");

    private final String name;

    private Variant(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
