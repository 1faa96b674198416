package unnamed;

/**
 * Flutter host stand-in: an event channel, as EventChannel. Dart's "listen" and "cancel" calls
 * reach the stream listener; each listen gets a new sink.
 */
public final class StreamChannel {
    public final MessageRelay messenger;
    public final String name;

    public StreamChannel(MessageRelay messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamListener listener) {
        messenger.setMessageHandler(name, listener == null ? null : (message, reply) -> {
            ChannelCall call = JsonMethodCodec.decodeMethodCall(message);
            if ("listen".equals(call.method)) {
                listener.onListen(call.arguments, new ChannelStreamSink(messenger, name));
            } else if ("cancel".equals(call.method)) {
                listener.onCancel(call.arguments);
            } else {
                reply.reply(null);
                return;
            }
            reply.reply(JsonMethodCodec.encodeSuccessEnvelope(null));
        });
    }
}
