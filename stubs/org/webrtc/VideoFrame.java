package org.webrtc;

import java.nio.ByteBuffer;

/** WebRTC stand-in (its native libraries do not load here): a video frame over an I420 buffer. */
public class VideoFrame {
    /** Planar YUV 4:2:0: a full-size Y plane, then quarter-size U and V planes. */
    public interface I420Buffer {
        int getWidth();

        int getHeight();

        ByteBuffer getDataY();

        ByteBuffer getDataU();

        ByteBuffer getDataV();
    }

    public final I420Buffer buffer;
    public final long timestampNs;
    public boolean released;

    public VideoFrame(I420Buffer buffer, long timestampNs) {
        this.buffer = buffer;
        this.timestampNs = timestampNs;
    }

    public void release() {
        released = true;
    }
}
