package unnamed;

/** Hears that a bound service's binder arrived. */
public interface ServiceBinderListener {
}
