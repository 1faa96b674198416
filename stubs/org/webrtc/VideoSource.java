package org.webrtc;

import java.util.function.Consumer;

/** WebRTC stand-in (its native libraries do not load here): a video source handing captured frames to its sink. */
public class VideoSource {
    public Consumer<VideoFrame> sink;

    /** A captured frame reaches the sink. */
    public static void deliverFrame(VideoSource source, VideoFrame frame) {
        if (source.sink != null) {
            source.sink.accept(frame);
        }
    }
}
