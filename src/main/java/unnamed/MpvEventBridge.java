/*
 * Forwards an mpv core's events to the plugin on the host handler's thread. It drops each event
 * unless the plugin still has mpv active with this very core. Property events update the plugin's
 * property by name. Time, end-file and log events become maps emitted to Dart.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** Hands an mpv core's events to Dart while that core is the plugin's current mpv session. */
public final class MpvEventBridge implements PlayerCallback {
    public final PlayerRef plugin;
    public final MpvPlayerCore core;

    public MpvEventBridge(PlayerRef plugin, MpvPlayerCore core) {
        this.plugin = plugin;
        this.core = core;
    }

    @Override
    public void runBlock(Object event) {
        // Handler posts run in order. The session check runs at delivery, so events queued before
        // a switch away from this core are dropped.
        plugin.host.handler.post(() -> deliver(event));
    }

    private void deliver(Object event) {
        if (!plugin.isMpv || plugin.mpv != core) {
            return;
        }
        // A LinkedHashMap keeps the keys in insertion order; property events never use it.
        Map<String, Object> data = new LinkedHashMap<>();
        if (event instanceof PropertyStringEvent) {
            plugin.setProperty(((PropertyStringEvent) event).value, ((PropertyStringEvent) event).name);
        } else if (event instanceof PropertyBoolEvent) {
            plugin.setProperty(((PropertyBoolEvent) event).value, ((PropertyBoolEvent) event).name);
        } else if (event instanceof PropertyDoubleEvent) {
            plugin.setProperty(((PropertyDoubleEvent) event).value, ((PropertyDoubleEvent) event).name);
        } else if (event instanceof PropertyIntEvent) {
            plugin.setProperty(((PropertyIntEvent) event).value, ((PropertyIntEvent) event).name);
        } else if (event instanceof TimeEvent) {
            // The map is sent empty, since a TimeEvent adds no fields here.
            plugin.events.emit("playback-restart", data);
        } else if (event instanceof EndFileEvent) {
            EndFileEvent end = (EndFileEvent) event;
            data.put("reason", end.reason.name().toLowerCase(java.util.Locale.ROOT));
            data.put("error", end.errorText);
            data.put("code", end.errorCode);
            plugin.events.emit("end-file", data);
        } else if (event instanceof LogMessage) {
            LogMessage log = (LogMessage) event;
            data.put("prefix", log.prefix);
            // Names are lowercased with Locale.ROOT, so ERROR becomes "error" on any device
            // locale.
            data.put("level", log.level.name().toLowerCase(java.util.Locale.ROOT));
            data.put("text", log.text);
            plugin.events.emit("log-message", data);
        }
    }
}
