package unnamed;

import android.app.Activity;

/** The app's player plugin: it knows its activity and whether that activity is in PiP. */
public final class PlayerRef implements EnginePlugin {
    public Activity activity;
    public boolean inPip;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        activity = null;
    }
}
