package unnamed;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Flutter host stand-in: method calls and their answers over {@link JsonMessageCodec}. A call is
 * {"method": name, "args": arguments}; a success is [result], an error [code, message, details],
 * and a null reply means not implemented.
 */
public final class JsonMethodCodec {
    private JsonMethodCodec() {}

    public static ByteBuffer encodeMethodCall(ChannelCall call) {
        Map<String, Object> map = new HashMap<>();
        map.put("method", call.method);
        map.put("args", call.arguments);
        return JsonMessageCodec.INSTANCE.encodeMessage(map);
    }

    public static ChannelCall decodeMethodCall(ByteBuffer message) {
        Map<?, ?> map = (Map<?, ?>) JsonMessageCodec.INSTANCE.decodeMessage(message);
        return new ChannelCall((String) map.get("method"), map.get("args"));
    }

    public static ByteBuffer encodeSuccessEnvelope(Object result) {
        return JsonMessageCodec.INSTANCE.encodeMessage(Collections.singletonList(result));
    }

    public static ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
        return JsonMessageCodec.INSTANCE.encodeMessage(Arrays.asList(code, message, details));
    }

    /** Hands a reply to the callback as success, error or not implemented. */
    public static void decodeEnvelope(ByteBuffer reply, ResultCallback callback) {
        List<?> envelope = (List<?>) JsonMessageCodec.INSTANCE.decodeMessage(reply);
        if (envelope == null) {
            callback.notImplemented();
        } else if (envelope.size() == 1) {
            callback.success(envelope.get(0));
        } else {
            callback.error((String) envelope.get(0), (String) envelope.get(1), envelope.get(2));
        }
    }
}
