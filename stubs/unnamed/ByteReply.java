package unnamed;

import java.nio.ByteBuffer;

/**
 * Flutter host stand-in: answers one raw message, as BinaryMessenger.BinaryReply. A null reply
 * means that no handler took the message.
 */
public interface ByteReply {
    void reply(ByteBuffer reply);
}
