package org.webrtc;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/** WebRTC stand-in (its native libraries do not load here): writes each frame's I420 planes to its output, Y then U then V. */
public class VideoFileRenderer {
    public final ByteArrayOutputStream output = new ByteArrayOutputStream();

    /** Writes one frame, then releases it. */
    public static void writeFrame(VideoFileRenderer renderer, VideoFrame.I420Buffer buffer, VideoFrame frame) {
        for (ByteBuffer plane : new ByteBuffer[] {buffer.getDataY(), buffer.getDataU(), buffer.getDataV()}) {
            ByteBuffer data = plane.duplicate();
            byte[] bytes = new byte[data.remaining()];
            data.get(bytes);
            renderer.output.write(bytes, 0, bytes.length);
        }
        frame.release();
    }
}
