package unnamed;

/** Flutter host stand-in: a method channel, as MethodChannel. */
public final class ChannelClient {
    /** Handles the calls that Dart makes on the channel. */
    public interface CallHandler {
        void onMethodCall(ChannelCall call, ResultCallback result);
    }

    public final MessageRelay messenger;
    public final String name;

    public ChannelClient(MessageRelay messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Calls a method on the Dart side; a null callback expects no reply. */
    public void invokeMethod(String method, Object arguments, ResultCallback callback) {
        messenger.send(name, JsonMethodCodec.encodeMethodCall(new ChannelCall(method, arguments)),
                callback == null ? null : reply -> JsonMethodCodec.decodeEnvelope(reply, callback));
    }

    /**
     * A handler that throws answers with the error "error", as the engine's channels do; a null
     * handler removes it.
     */
    public void setMethodCallHandler(CallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            ResultCallback result = new ResultCallback() {
                @Override
                public void success(Object value) {
                    reply.reply(JsonMethodCodec.encodeSuccessEnvelope(value));
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    reply.reply(JsonMethodCodec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails));
                }

                @Override
                public void notImplemented() {
                    reply.reply(null);
                }
            };
            try {
                handler.onMethodCall(JsonMethodCodec.decodeMethodCall(message), result);
            } catch (RuntimeException e) {
                result.error("error", e.getMessage(), null);
            }
        });
    }
}
