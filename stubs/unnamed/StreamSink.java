package unnamed;

/** Flutter host stand-in: where a stream's events go, as EventChannel.EventSink. */
public interface StreamSink {
    void success(Object event);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void endOfStream();
}
