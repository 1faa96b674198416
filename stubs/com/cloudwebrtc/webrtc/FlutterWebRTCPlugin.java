package com.cloudwebrtc.webrtc;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import unnamed.ResultSink;

/** flutter_webrtc stand-in (not served): requestPermissions answers a permission request with the permissions it asked for, all granted. */
public class FlutterWebRTCPlugin {
    public static Object requestPermissions(FlutterWebRTCPlugin plugin, List<?> permissions, ResultSink result) {
        List<String> granted = new ArrayList<>();
        for (Object permission : permissions) {
            granted.add(String.valueOf(permission));
        }
        result.success(granted);
        return Unit.INSTANCE;
    }
}
