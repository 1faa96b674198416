package unnamed;

import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * Flutter host stand-in: the engine's BinaryMessenger. Dart cannot run here, so what Dart would
 * send is handed to {@link #deliver} (the start does this), and what the app sends to Dart goes to
 * {@link #dartSide}, if one is set.
 */
public final class MessageRelay {
    /** Receives the messages that the app sends to Dart. */
    public interface DartSide {
        void receive(String channel, ByteBuffer message, ByteReply reply);
    }

    private final HashMap<String, BinaryHandler> handlers = new HashMap<>();
    public DartSide dartSide;

    /** A null handler removes the channel's handler. */
    public void setMessageHandler(String channel, BinaryHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** App to Dart. Without a Dart side the message is dropped and any reply is null. */
    public void send(String channel, ByteBuffer message, ByteReply reply) {
        DartSide dart = dartSide;
        if (dart != null) {
            dart.receive(channel, message, reply);
        } else if (reply != null) {
            reply.reply(null);
        }
    }

    /** Sends raw bytes to a channel, with no reply expected. */
    public void send(String channel, byte[] message) {
        send(channel, ByteBuffer.wrap(message), null);
    }

    /** Dart to app: the handler set for the channel answers; with none the reply is null. */
    public void deliver(String channel, ByteBuffer message, ByteReply reply) {
        BinaryHandler handler = handlers.get(channel);
        if (handler != null) {
            handler.onMessage(message, reply);
        } else {
            reply.reply(null);
        }
    }
}
