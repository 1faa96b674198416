package io.flutter.plugins;

import unnamed.EngineHandle;
import unnamed.PlayerRef;

/** Registers the app's engine plugins, as Flutter's tool generates it. */
public final class GeneratedPluginRegistrant {
    private GeneratedPluginRegistrant() {}

    public static void registerWith(EngineHandle engine) {
        engine.pluginRegistry.add(new PlayerRef());
    }
}
