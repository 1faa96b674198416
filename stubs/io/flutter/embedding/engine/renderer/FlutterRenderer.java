package io.flutter.embedding.engine.renderer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** Flutter host stand-in (the engine and Dart cannot run here): the renderer, which hands pointer packets to the engine. */
public class FlutterRenderer {
    public final List<ByteBuffer> pointerPackets = new ArrayList<>();

    public void dispatchPointerDataPacket(ByteBuffer packet, int position) {
        ByteBuffer copy = ByteBuffer.allocate(position);
        ByteBuffer source = packet.duplicate();
        source.position(0).limit(position);
        copy.put(source);
        pointerPackets.add(copy);
    }
}
