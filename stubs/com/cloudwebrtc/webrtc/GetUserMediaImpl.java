package com.cloudwebrtc.webrtc;

/**
 * flutter_webrtc stand-in (not served): getUserMedia's pending requests. onRequestResult answers one: it runs the
 * request's continuation for the result code it got.
 */
public class GetUserMediaImpl {
    public static void onRequestResult(GetUserMediaImpl impl, Integer resultCode, Runnable continuation) {
        continuation.run();
    }
}
