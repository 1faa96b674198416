package unnamed;

/** Flutter host stand-in: handles a message channel's decoded messages, as BasicMessageChannel.MessageHandler. */
public interface MessageHandler {
    void onMessage(Object message, MessageReply reply);
}
