package unnamed;

import java.util.HashMap;
import java.util.Map;

/** The player's events to Dart, each with its name in "event", on the player's event channel. */
public final class PlayerEvents {
    public final ChannelDispatcher channel;
    /** Leads each event to this stream. */
    public final PlaybackState state = new PlaybackState(0);

    public PlayerEvents(ChannelDispatcher channel) {
        this.channel = channel;
        state.target = new ItemHolder(null, this);
    }

    public void emit(String name, Map<String, ?> data) {
        new TaskRunner(0, state, new PlaybackEvent(name, data != null ? new HashMap<>(data) : new HashMap<>())).run();
    }
}
