/*
 * Forwards both objects to ObjectUtils.areEqual and returns its answer.
 */
package unnamed;

public final class Equality {
    private Equality() {}

    public static boolean areEqual(Object a, Object b) {
        return ObjectUtils.areEqual(a, b);
    }
}
