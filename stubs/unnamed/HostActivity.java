package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Flutter host stand-in: the activity that hosts the engine, as FlutterActivity. It creates the
 * engine, lets {@link #configureEngine} register the plugins and set the app's channels, and
 * shows an empty host view where Flutter would draw.
 */
public class HostActivity extends Activity {
    public static int HOST_VIEW_ID = View.generateViewId();

    /** The engine delegate; engine is null before onCreate and after onDestroy. */
    public static final class Host {
        public EngineHandle engine;
    }

    public final Host host = new Host();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EngineHandle engine = new EngineHandle(this);
        host.engine = engine;
        configureEngine(engine);
        FrameLayout hostView = new FrameLayout(this);
        hostView.setId(HOST_VIEW_ID);
        hostView.setFocusable(true);
        setContentView(hostView);
    }

    /**
     * Registers the app's plugins as the generated plugin registrant does; an activity that
     * overrides this calls it first.
     */
    public void configureEngine(EngineHandle engine) {
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getDeclaredMethod("registerWith", EngineHandle.class)
                    .invoke(null, engine);
        } catch (ReflectiveOperationException e) {
            Log.w("HostActivity", "Plugins were not registered", e);
        }
    }

    @Override
    protected void onDestroy() {
        EngineHandle engine = host.engine;
        if (engine != null) {
            engine.pluginRegistry.removeAll();
            host.engine = null;
        }
        super.onDestroy();
    }
}
