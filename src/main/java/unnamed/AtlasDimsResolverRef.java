/*
 * Forwards apply(width) to resolveAtlasDims on the bound receiver, cast to SurfaceAtlasRenderer,
 * so a receiver of another type makes apply throw ClassCastException.
 */
package unnamed;

/** renderer::resolveAtlasDims. */
public final class AtlasDimsResolverRef extends BoundCallable {
    public AtlasDimsResolverRef(int arity, Object receiver, Class<?> ownerClass, String name, String signature, int nameIdx,
            int signatureIdx, int kind) {
        super(arity, receiver, ownerClass, name, signature, nameIdx, signatureIdx);
    }

    public AtlasDims apply(int width) {
        return ((SurfaceAtlasRenderer) receiver).resolveAtlasDims(width);
    }
}
