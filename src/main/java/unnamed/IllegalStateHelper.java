package unnamed;

public final class IllegalStateHelper {
    private IllegalStateHelper() {}

    public static void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }
}
