package com.cloudwebrtc.webrtc;

/**
 * flutter_webrtc stand-in (not served): getUserMedia's pending requests. a answers one: it runs the
 * request's continuation for the result code it got.
 */
public class GetUserMediaImpl {
    public static void a(GetUserMediaImpl impl, Integer resultCode, Runnable continuation) {
        continuation.run();
    }
}
