package unnamed;

/**
 * Flutter host stand-in: the sink that an event channel hands to its listener. Each event goes
 * to Dart as an envelope on the channel; the end of the stream is a null message.
 */
public final class ChannelStreamSink implements StreamSink {
    public final MessageRelay messenger;
    public final String name;

    public ChannelStreamSink(MessageRelay messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    @Override
    public void success(Object event) {
        messenger.send(name, JsonMethodCodec.encodeSuccessEnvelope(event), null);
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        messenger.send(name, JsonMethodCodec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails), null);
    }

    @Override
    public void endOfStream() {
        messenger.send(name, null, null);
    }
}
