package unnamed;

import java.nio.ByteBuffer;

/** Flutter host stand-in: turns a channel's messages into bytes and back, as MessageCodec. */
public interface ChannelCodec {
    ByteBuffer encodeMessage(Object message);

    Object decodeMessage(ByteBuffer message);
}
