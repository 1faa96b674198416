package unnamed;

/** The outcome of a load: a {@link Success} or a failure. */
public abstract class Result2 {
}
