package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;

import com.sellafen.vyse_tv.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The start: launches MainActivity under Robolectric, its Android host, then reads lines
 * {@code <channel> <method> [JSON arguments]} (or {@code <channel> message <JSON>} for a message channel)
 * from standard input and delivers each as Dart would.
 * It prints each reply, each method the app invokes on a channel, and each event it sends.
 * It also plays the device and the other apps: the argument {@code tv} (the default) or {@code phone}
 * picks the device; {@code result <resultCode> [JSON]} answers the activity the app last started for a
 * result; {@code expand} takes the activity out of PiP; {@code keyboard show|hide} and {@code key <KEYCODE_NAME>}
 * drive the soft keyboard and the keys. Entering or leaving PiP is reported to the activity as the system does.
 */
@RunWith(RobolectricTestRunner.class)
public final class Start {
    public static void main(String[] args) {
        // The test below runs in Robolectric's sandbox, which sees system properties but not this class's fields.
        System.setProperty("start.device", args.length > 0 ? args[0] : "tv");
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        boolean phone = "phone".equals(System.getProperty("start.device"));
        // A phone has a touchscreen and the PiP feature; a TV has neither.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.setSystemFeature("android.hardware.touchscreen", phone);
        packages.setSystemFeature("android.software.picture_in_picture", phone);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MessageRelay relay = activity.host.engine.dartRunner.messenger;
        relay.dartSide = (channel, message, reply) -> {
            Object decoded = JsonMessageCodec.INSTANCE.decodeMessage(message);
            if (decoded instanceof java.util.Map) {
                ChannelCall call = JsonMethodCodec.decodeMethodCall(message);
                System.out.println("<- " + channel + " " + call.method + " " + json(call.arguments));
            } else {
                // An event channel's envelope: [event], or [code, message, details] for an error.
                System.out.println("<- " + channel + " " + json(decoded));
            }
        };
        System.out.println("MainActivity started on a " + (phone ? "phone" : "TV") + ", files in " + activity.getFilesDir()
                + "; send: <channel> <method> [JSON arguments]");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        ShadowActivity.IntentForResult waiting = null;
        boolean inPip = false;
        for (String line; (line = in.readLine()) != null; ) {
            String[] parts = line.trim().split("\\s+", 3);
            if (parts[0].equals("result") && parts.length > 1) {
                if (waiting == null) {
                    System.out.println("-> no activity waits for a result");
                } else {
                    shadowOf(activity).receiveResult(waiting.intent, Integer.parseInt(parts[1]),
                            parts.length > 2 ? resultData((Map<?, ?>) JsonMessageCodec.decodeText(parts[2])) : null);
                    waiting = null;
                }
            } else if (parts[0].equals("expand")) {
                ReflectionHelpers.setField(shadowOf(activity), "isInPictureInPictureMode", false);
            } else if (parts[0].equals("keyboard") && parts.length > 1) {
                // The system keeps the window's insets and hands them to its views.
                boolean show = parts[1].equals("show");
                WindowInsets insets = new WindowInsets.Builder().setVisible(WindowInsets.Type.ime(), show)
                        .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, show ? 300 : 0)).build();
                View decor = activity.getWindow().getDecorView();
                ReflectionHelpers.setField(decor.getViewRootImpl(), "mLastWindowInsets", insets);
                decor.dispatchApplyWindowInsets(insets);
            } else if (parts[0].equals("key") && parts.length > 1) {
                int code = KeyEvent.keyCodeFromString(parts[1]);
                View decor = activity.getWindow().getDecorView();
                boolean consumed = decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                System.out.println(consumed ? "-> consumed" : "-> passed");
            } else if (parts.length > 1) {
                deliver(relay, parts);
            }
            waitForMainLooper();
            if (activity.isInPictureInPictureMode() != inPip) {
                inPip = !inPip;
                ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchPictureInPictureModeChanged",
                        ClassParameter.from(boolean.class, inPip),
                        ClassParameter.from(Configuration.class, activity.getResources().getConfiguration()));
                waitForMainLooper();
            }
            // What the app starts for a result, as the other app receives it.
            for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                System.out.println("<- activity " + started.intent.toUri(0));
                waiting = started;
            }
        }
    }

    /** Delivers one line as Dart would: a method call, or a plain message to a message channel. */
    private static void deliver(MessageRelay relay, String[] parts) {
        Object arguments = parts.length > 2 ? JsonMessageCodec.decodeText(parts[2]) : null;
        if (parts[1].equals("message")) {
            // A plain message to a message channel; its reply is printed as it comes.
            relay.deliver(parts[0], JsonMessageCodec.INSTANCE.encodeMessage(arguments),
                    reply -> System.out.println("-> " + json(JsonMessageCodec.INSTANCE.decodeMessage(reply))));
            return;
        }
        ByteBuffer message = JsonMethodCodec.encodeMethodCall(new ChannelCall(parts[1], arguments));
        relay.deliver(parts[0], message, reply -> JsonMethodCodec.decodeEnvelope(reply, new ResultCallback() {
            @Override
            public void success(Object value) {
                System.out.println("-> " + json(value));
            }

            @Override
            public void error(String code, String text, Object details) {
                System.out.println("-> error " + code + ": " + text);
            }

            @Override
            public void notImplemented() {
                System.out.println("-> not implemented");
            }
        }));
    }

    /** A value as JSON text; a string is quoted. */
    private static String json(Object value) {
        Object json = JsonMessageCodec.toJson(value);
        return json instanceof String ? JSONObject.quote((String) json) : String.valueOf(json);
    }

    /** The other app's answer: {"action": ..., "extras": {name: a string, a number or a list of strings}}. */
    private static Intent resultData(Map<?, ?> json) {
        Intent data = new Intent((String) json.get("action"));
        Map<?, ?> extras = (Map<?, ?>) json.get("extras");
        if (extras != null) {
            for (Map.Entry<?, ?> extra : extras.entrySet()) {
                String name = (String) extra.getKey();
                Object value = extra.getValue();
                if (value instanceof List) {
                    data.putStringArrayListExtra(name, new ArrayList<>((List<String>) value));
                } else if (value instanceof Integer) {
                    data.putExtra(name, (int) value);
                } else if (value instanceof Long) {
                    data.putExtra(name, (long) value);
                } else if (value instanceof Double) {
                    data.putExtra(name, (double) value);
                } else {
                    data.putExtra(name, String.valueOf(value));
                }
            }
        }
        return data;
    }

    /**
     * Runs the main looper until work started elsewhere (such as a preference write) has come back to it;
     * the device's clock moves on as the start waits.
     */
    private static void waitForMainLooper() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
