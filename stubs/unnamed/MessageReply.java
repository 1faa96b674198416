package unnamed;

/** Flutter host stand-in: answers one message of a message channel, as BasicMessageChannel.Reply. */
public interface MessageReply {
    void reply(Object reply);
}
