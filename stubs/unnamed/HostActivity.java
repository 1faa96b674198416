package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import io.flutter.embedding.engine.renderer.FlutterRenderer;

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
    /** Where touches go, as pointer packets, as the Flutter view hands them to the engine. */
    public final FlutterRenderer renderer = new FlutterRenderer();
    private final MotionEventEncoder touchEncoder = new MotionEventEncoder(renderer, true);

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

    /** A press encodes the pointer that went down; any other action encodes every pointer. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int change = MotionEventEncoder.mapActionToPointerChange(action);
        boolean single = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN;
        ByteBuffer packet = ByteBuffer.allocateDirect(event.getPointerCount() * 288).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (!single || i == event.getActionIndex()) {
                touchEncoder.encodePointerEvent(event, i, change, 0, MotionEventEncoder.IDENTITY_MATRIX, packet, this);
            }
        }
        if (packet.position() > 0) {
            renderer.dispatchPointerDataPacket(packet, packet.position());
        }
        return super.dispatchTouchEvent(event);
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
