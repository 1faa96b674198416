package com.cloudwebrtc.webrtc;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import unnamed.ResultSink;

/** flutter_webrtc stand-in (not served): a answers a permission request with the permissions it was granted. */
public class FlutterWebRTCPlugin {
    public final List<String> granted = new ArrayList<>();

    public static Object a(FlutterWebRTCPlugin plugin, List<?> permissions, ResultSink result) {
        for (Object permission : permissions) {
            plugin.granted.add(String.valueOf(permission));
        }
        result.success(new ArrayList<>(plugin.granted));
        return Unit.INSTANCE;
    }
}
