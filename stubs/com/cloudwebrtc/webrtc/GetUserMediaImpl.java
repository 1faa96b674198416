package com.cloudwebrtc.webrtc;

import java.util.HashMap;
import java.util.Map;

/**
 * flutter_webrtc stand-in (not served): getUserMedia's pending requests. a answers one: it runs the
 * request's continuation for the result code it got.
 */
public class GetUserMediaImpl {
    public final Map<Integer, Integer> results = new HashMap<>();

    public static void a(GetUserMediaImpl impl, Integer resultCode, Runnable continuation) {
        impl.results.put(resultCode, resultCode);
        continuation.run();
    }
}
