package unnamed;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

/** Flutter host stand-in: this app's name for an engine plugin; it is a FlutterPlugin. */
public interface EnginePlugin extends FlutterPlugin {
}
