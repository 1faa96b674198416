package unnamed;

/** Flutter host stand-in: starts and stops a stream when Dart listens, as EventChannel.StreamHandler. */
public interface StreamListener {
    void onListen(Object arguments, StreamSink events);

    void onCancel(Object arguments);
}
