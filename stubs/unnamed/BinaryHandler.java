package unnamed;

import java.nio.ByteBuffer;

/**
 * Flutter host stand-in (the engine cannot run here): a handler for the raw messages of one
 * channel, as BinaryMessenger.BinaryMessageHandler.
 */
public interface BinaryHandler {
    void onMessage(ByteBuffer message, ByteReply reply);
}
