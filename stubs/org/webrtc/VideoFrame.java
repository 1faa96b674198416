package org.webrtc;

import java.nio.ByteBuffer;

/** WebRTC stand-in (its native libraries do not load here): a video frame over an I420 buffer. */
public class VideoFrame {
    /** Planar YUV 4:2:0: a full-size Y plane, then quarter-size U and V planes. */
    public interface I420Buffer {
        ByteBuffer getDataY();

        ByteBuffer getDataU();

        ByteBuffer getDataV();
    }

    /** Gives the frame's buffer back; nothing is held here. */
    public void release() {
    }
}
