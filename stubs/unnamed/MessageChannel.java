package unnamed;

/**
 * Flutter host stand-in: a channel of messages in a codec, as BasicMessageChannel. The handler is
 * wrapped in a ChannelDispatcher, which decodes each message and encodes the reply.
 */
public final class MessageChannel {
    public final MessageRelay messenger;
    public final String name;
    public final ChannelCodec codec;

    public MessageChannel(MessageRelay messenger, String name, ChannelCodec codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void setMessageHandler(MessageHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : new ChannelDispatcher(handler, this, 10, false));
    }
}
