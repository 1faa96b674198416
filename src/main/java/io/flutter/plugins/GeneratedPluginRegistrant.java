/*
 * Puts the app's plugins into an engine's plugin registry: a PlayerRef first, then a
 * SharedPreferencesPlugin, with the preferences registrar given the engine's Dart messenger in
 * between.
 */
package io.flutter.plugins;

import io.flutter.plugins.sharedpreferences.SharedPreferencesApiRegistrar;

import unnamed.EngineHandle;
import unnamed.PlayerRef;
import unnamed.SharedPreferencesPlugin;

/** Registers the app's engine plugins, as Flutter's tool generates it. */
public final class GeneratedPluginRegistrant {
    private GeneratedPluginRegistrant() {}

    public static void registerWith(EngineHandle engine) {
        engine.pluginRegistry.add(new PlayerRef());
        SharedPreferencesApiRegistrar.setMessenger(engine.dartRunner.messenger);
        engine.pluginRegistry.add(new SharedPreferencesPlugin());
    }
}
