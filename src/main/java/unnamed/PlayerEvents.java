package unnamed;

import java.util.HashMap;
import java.util.Map;

/** The player's events to Dart, each with its name in "event", on the player's event channel. */
public final class PlayerEvents {
    public final ChannelDispatcher channel;

    public PlayerEvents(ChannelDispatcher channel) {
        this.channel = channel;
    }

    public void emit(String name, Map<String, ?> data) {
        channel.sendEvent(name, data != null ? new HashMap<>(data) : new HashMap<>());
    }
}
