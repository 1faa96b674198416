package unnamed;

import android.app.Activity;

/** Flutter host stand-in: the engine, as FlutterEngine. It runs no Dart; it holds the messenger and the plugins. */
public final class EngineHandle {
    public final DartRunner dartRunner = new DartRunner();
    public final PluginRegistry pluginRegistry;

    public EngineHandle(Activity activity) {
        pluginRegistry = new PluginRegistry(activity, dartRunner.messenger);
    }
}
