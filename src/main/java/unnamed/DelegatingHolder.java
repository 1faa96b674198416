/*
 * Subclass of ContextSwitcher that passes its argument up and adds nothing.
 */
package unnamed;

public final class DelegatingHolder extends ContextSwitcher {
    public DelegatingHolder(KotlinIntrinsics touch) { super(touch); }
}
