package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sellafen.vyse_tv.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches MainActivity under Robolectric, its Android host, then reads lines
 * {@code <channel> <method> [JSON arguments]} (or {@code <channel> message <JSON>} for a message channel)
 * from standard input and delivers each as Dart would.
 * It prints each reply, each method the app invokes on a channel, and each event it sends.
 */
@RunWith(RobolectricTestRunner.class)
public final class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MessageRelay relay = activity.host.engine.dartRunner.messenger;
        relay.dartSide = (channel, message, reply) -> {
            Object decoded = JsonMessageCodec.INSTANCE.decodeMessage(message);
            if (decoded instanceof java.util.Map) {
                ChannelCall call = JsonMethodCodec.decodeMethodCall(message);
                System.out.println("<- " + channel + " " + call.method + " " + JsonMessageCodec.toJson(call.arguments));
            } else {
                // An event channel's envelope: [event], or [code, message, details] for an error.
                System.out.println("<- " + channel + " " + JsonMessageCodec.toJson(decoded));
            }
        };
        System.out.println("MainActivity started; send: <channel> <method> [JSON arguments]");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] parts = line.trim().split("\\s+", 3);
            if (parts.length < 2) {
                continue;
            }
            Object arguments = parts.length > 2 ? JsonMessageCodec.decodeText(parts[2]) : null;
            if (parts[1].equals("message")) {
                // A plain message to a message channel; its reply is printed as it comes.
                relay.deliver(parts[0], JsonMessageCodec.INSTANCE.encodeMessage(arguments),
                        reply -> System.out.println("-> " + JsonMessageCodec.toJson(JsonMessageCodec.INSTANCE.decodeMessage(reply))));
                waitForMainLooper();
                continue;
            }
            ByteBuffer message = JsonMethodCodec.encodeMethodCall(new ChannelCall(parts[1], arguments));
            relay.deliver(parts[0], message, reply -> JsonMethodCodec.decodeEnvelope(reply, new ResultCallback() {
                @Override
                public void success(Object value) {
                    System.out.println("-> " + JsonMessageCodec.toJson(value));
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
            waitForMainLooper();
        }
    }

    /** Runs the main looper until work started elsewhere (such as a preference write) has come back to it. */
    private static void waitForMainLooper() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
