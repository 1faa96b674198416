package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

/** Flutter host stand-in: the engine's plugins, one per class, attached as they are added. */
public final class PluginRegistry {
    public final HashMap<Class<?>, FlutterPlugin> pluginsByClass = new HashMap<>();
    private final FlutterPlugin.FlutterPluginBinding binding;

    public PluginRegistry(Activity activity, MessageRelay messenger) {
        binding = new FlutterPlugin.FlutterPluginBinding(activity.getApplicationContext(), messenger, activity);
    }

    /** A second plugin of a class that is already there is not added. */
    public void add(FlutterPlugin plugin) {
        if (pluginsByClass.containsKey(plugin.getClass())) {
            return;
        }
        pluginsByClass.put(plugin.getClass(), plugin);
        plugin.onAttachedToEngine(binding);
    }

    public void removeAll() {
        for (FlutterPlugin plugin : new ArrayList<>(pluginsByClass.values())) {
            plugin.onDetachedFromEngine(binding);
        }
        pluginsByClass.clear();
    }
}
