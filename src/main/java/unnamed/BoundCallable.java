package unnamed;

/** A reference to a function of a receiver, as the compiler makes for obj::name. */
public abstract class BoundCallable {
    public final int arity;
    public final Object receiver;
    public final Class<?> ownerClass;
    public final String name;
    public final String signature;

    protected BoundCallable(int arity, Object receiver, Class<?> ownerClass, String name, String signature, int nameIdx,
            int signatureIdx) {
        this.arity = arity;
        this.receiver = receiver;
        this.ownerClass = ownerClass;
        this.name = name;
        this.signature = signature;
    }
}
