package unnamed;

/** Wraps an {@link Entry} and exposes it as its delegate. */
public final class ForwardingEntity extends ForwardingBase implements Delegating {

  public ForwardingEntity(Entry delegate) {
    super(delegate);
  }

  @Override
  public final Entry getDelegate() {
    return delegate;
  }

  /**
   * Cloning goes through copy() rather than super.clone().
   */
  @Override
  public final Object clone() {
    return copy();
  }
}
