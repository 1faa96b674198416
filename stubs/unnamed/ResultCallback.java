package unnamed;

/** Flutter host stand-in: the answer to one method call, as MethodChannel.Result. */
public interface ResultCallback {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();

    /** A result reported as a plain value (the mpv core's init reports true or false). */
    default void onResult(Object value) {
        success(value);
    }
}
