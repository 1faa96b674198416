package unnamed;

/** Flutter host stand-in: the answer to one method call, as MethodChannel.Result. */
public interface ResultCallback {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
