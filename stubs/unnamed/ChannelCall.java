package unnamed;

import java.util.Map;

/** Flutter host stand-in: a method call on a channel, as MethodCall. */
public final class ChannelCall {
    public final String method;
    public final Object arguments;

    public ChannelCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The named argument of a map argument; null without arguments. */
    public Object argument(String key) {
        if (arguments == null) {
            return null;
        }
        if (arguments instanceof Map) {
            return ((Map<?, ?>) arguments).get(key);
        }
        throw new ClassCastException();
    }
}
