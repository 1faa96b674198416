package io.flutter.embedding.engine.plugins;

import android.app.Activity;
import android.content.Context;

import unnamed.MessageRelay;

/**
 * Flutter host stand-in: a plugin that the engine attaches. The binding also carries the host
 * activity, which the engine would hand over through its activity binding.
 */
public interface FlutterPlugin {
    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    final class FlutterPluginBinding {
        private final Context applicationContext;
        private final MessageRelay binaryMessenger;
        private final Activity activity;

        public FlutterPluginBinding(Context applicationContext, MessageRelay binaryMessenger, Activity activity) {
            this.applicationContext = applicationContext;
            this.binaryMessenger = binaryMessenger;
            this.activity = activity;
        }

        public Context getApplicationContext() {
            return applicationContext;
        }

        public MessageRelay getBinaryMessenger() {
            return binaryMessenger;
        }

        public Activity getActivity() {
            return activity;
        }
    }
}
