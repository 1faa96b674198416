package unnamed;

/** A surrogate char without its pair, which UTF-8 cannot encode. */
public final class IllegalSurrogateException extends IllegalArgumentException {
    public IllegalSurrogateException(int index, int length) {
        super("Unpaired surrogate at index " + index + " of " + length);
    }
}
