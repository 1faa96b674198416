/*
 * Robolectric tests for window and threading helpers: caption-bar insets, light system bars,
 * fold-layout tracking, main-thread executors, thread naming, a one-way binder notification, and
 * the iterator rules of entry-backed map stores. Each test builds its inputs directly, often
 * through reflection or package-visible fields, calls one helper and checks the state that helper
 * leaves behind. The executor test drains the main looper with Robolectric's idle so that posted
 * work has run before its assertions.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.window.extensions.layout.FoldingFeature;
import androidx.window.extensions.layout.WindowLayoutInfo;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilsTest {
    @Test
    public void theCaptionBarInsetOnlyGrows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        // A 1000x600 frame whose two caption bounding rects reach down to 32 and 56 px; the helper
        // is expected to keep the lower edge, 56.
        WindowInsets insets = new WindowInsets.Builder().setFrame(1000, 600).build();
        // The builder's bounding rects do not reach the built insets here, so they are put in place.
        ((Rect[][]) ReflectionHelpers.getField(insets, "mTypeBoundingRectsMap"))[2] =
                new Rect[] {new Rect(0, 0, 100, 32), new Rect(100, 0, 200, 56)};
        // The insets are planted as the view root's last insets, where a lookup starting from the
        // activity's window is expected to find them.
        ReflectionHelpers.setField(decor.getViewRootImpl(), "mLastWindowInsets", insets);
        InsetsHolder holder = new InsetsHolder();
        holder.captionHeight = 40;
        // A ContextWrapper around the activity is expected to reach the same window, so the held
        // height of 40 grows to 56, the tallest rect's bottom.
        WindowInsetsHelper.applyCaptionBarInset(new android.content.ContextWrapper(activity), holder);
        assertEquals(56, holder.captionHeight);
        // With 70 already above 56, the height stays at 70: the helper only raises it, never
        // lowers it.
        holder.captionHeight = 70;
        WindowInsetsHelper.applyCaptionBarInset(activity, holder);
        assertEquals(70, holder.captionHeight);
        // The application context has no window, and the held height is expected to stay
        // unchanged.
        WindowInsetsHelper.applyCaptionBarInset(RuntimeEnvironment.getApplication(), holder);
        assertEquals(70, holder.captionHeight);
    }

    @Test
    public void lightBarsSetAndClearTheirFlags() {
        Window window = Robolectric.buildActivity(Activity.class).setup().get().getWindow();
        // The translucent-navigation flag is set first so the test can see that a light status bar
        // clears it.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        new LightStatusBarWindow(window).setLightStatusBar(true);
        int flags = window.getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0);
        // Bit 16 of the system UI visibility is expected to be set for a light bar and cleared
        // again for a dark one, while the draws-system-bar-backgrounds flag stays on in both
        // cases.
        assertEquals(16, window.getDecorView().getSystemUiVisibility() & 16);
        new LightStatusBarWindow(window).setLightStatusBar(false);
        assertEquals(0, window.getDecorView().getSystemUiVisibility() & 16);
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0);
    }

    @Test
    public void windowLayoutsReachListenersAndAreReplayedToNewOnes() {
        WindowLayoutTracker tracker = new WindowLayoutTracker(RuntimeEnvironment.getApplication());
        List<WindowLayout> first = new ArrayList<>();
        List<WindowLayout> second = new ArrayList<>();
        LayoutCallback firstListener = layout -> first.add((WindowLayout) layout);
        tracker.addListener(firstListener);
        // A listener added before any layout has been seen gets nothing replayed.
        assertTrue(first.isEmpty());
        // One folding feature spanning the full width from y 500 to 520; the assertions expect it
        // to be read as a half-opened hinge with the same bounds.
        WindowLayoutInfo info = new WindowLayoutInfo(List.of(new FoldingFeature(new Rect(0, 500, 1000, 520), 2, 2)));
        // Given the tracker as its target, the consumer is expected to forward the info to it as a
        // window-layout change.
        new WindowLayoutConsumer(1, tracker, WindowLayoutTracker.class, "onWindowLayoutChanged", "", 0, 0).format(info);
        WindowLayout.Fold fold = first.get(0).folds.get(0);
        assertTrue(fold.hinge && fold.halfOpened);
        assertEquals(new Rect(0, 500, 1000, 520), fold.bounds);
        tracker.addListener(layout -> second.add((WindowLayout) layout));
        // A listener added after a layout has arrived is replayed that very same instance, not a
        // copy.
        assertSame(first.get(0), second.get(0));
        // Re-adding firstListener before an empty layout arrives leaves first with three entries
        // in all, and second gets the empty layout with no folds.
        tracker.addListener(firstListener);
        tracker.accept(new WindowLayoutInfo(List.of()));
        assertEquals(3, first.size());
        assertTrue(second.get(1).folds.isEmpty());
    }

    @Test
    public void mainThreadExecutorsPostOrReject() throws Exception {
        List<String> ran = new ArrayList<>();
        new MainThreadExecutor().execute(() -> ran.add("task"));
        new MainThreadExecutor2().execute(() -> ran.add("runnable"));
        // Both executors post to the main looper, so nothing runs until the looper is idled; the
        // tasks then run in submission order.
        assertTrue(ran.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("task", "runnable"), ran);

        HandlerThread thread = new HandlerThread("gone");
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        // Once its looper has quit and its thread has ended, the handler refuses any further post.
        thread.quit();
        thread.join();
        // With 0 as its int argument, a refused post is expected to surface as
        // RejectedExecutionException; with 2 and the same handler it fails with ClassCastException
        // instead, so that argument selects a different path.
        assertThrows(RejectedExecutionException.class, () -> new MainThreadExecutor2(handler, 0).execute(() -> {}));
        assertThrows(ClassCastException.class, () -> new MainThreadExecutor2(handler, 2).execute(() -> {}));
    }

    @Test
    public void threadsAreNamedPerKind() {
        // Kinds 0 and 1 make daemon threads, kind 0 with a fixed name; kind 2 makes a named thread
        // that is not a daemon.
        Thread diagnostics = new NamedThreadFactory(0).newThread(() -> {});
        assertEquals("vyse-runtime-diagnostics", diagnostics.getName());
        assertTrue(diagnostics.isDaemon());
        assertTrue(new NamedThreadFactory(1).newThread(() -> {}).isDaemon());
        Thread release = new NamedThreadFactory(2).newThread(() -> {});
        assertEquals("ExoPlayer:AudioTrackReleaseThread", release.getName());
        assertFalse(release.isDaemon());
    }

    @Test
    public void notifyRemoteSendsOneOneWayTransaction() throws Exception {
        List<Object> received = new ArrayList<>();
        // The fake binder checks the interface token, then records the code, the flags and the
        // parcel fields in write order: package, id, tag, then whether a notification was present;
        // reply == null marks a call made without a reply parcel.
        Binder binder = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface(RemoteNotifier.DESCRIPTOR);
                received.addAll(Arrays.asList(code, flags, data.readString(), data.readInt(), data.readString(),
                        data.readTypedObject(Notification.CREATOR) != null, reply == null));
                return true;
            }
        };
        NotifyTask task = new NotifyTask("com.example", 7, "tag", new Notification());
        task.notifyRemote(new RemoteNotifierProxy(binder));
        // Code 1 and flags 1 are expected; flags 1 is Binder's FLAG_ONEWAY, which fits the null
        // reply parcel.
        assertEquals(Arrays.asList(1, 1, "com.example", 7, "tag", true, true), received);
    }

    @Test
    public void mapEntriesComeInOrderAndRemoveFollowsTheRules() {
        ArrayMapStore<Integer, String> store = new ArrayMapStore<>();
        store.entryList.addAll(List.of(new AbstractMap.SimpleEntry<>(1, "a"), new AbstractMap.SimpleEntry<>(2, "b")));
        store.overflowEntries.putAll(Map.of(3, "c", 4, "d"));
        // Entries live in two places, an ordered list and an overflow map, and toString is
        // expected to show the list entries before the overflow ones.
        assertEquals("{1=a, 2=b, 3=c, 4=d}", store.toString());
        Iterator<Map.Entry<Integer, String>> it = store.entrySet().iterator();
        // Calling remove before any next, or twice after one next, throws IllegalStateException,
        // as Iterator's contract requires.
        assertThrows(IllegalStateException.class, it::remove);
        assertEquals(1, (int) it.next().getKey());
        it.remove();
        assertThrows(IllegalStateException.class, it::remove);
        assertEquals(2, (int) it.next().getKey());
        assertEquals(3, (int) it.next().getKey());
        assertEquals(4, (int) it.next().getKey());
        // Removing the last overflow entry leaves the iterator exhausted and the store at {2=b,
        // 3=c}.
        it.remove();
        assertFalse(it.hasNext());
        assertEquals("{2=b, 3=c}", store.toString());

        SortedListStore<Integer, String> fixed = new SortedListStore<>();
        fixed.entryList.add(new AbstractMap.SimpleEntry<>(5, "e"));
        fixed.immutable = true;
        Iterator<Map.Entry<Integer, String>> sealed = fixed.entrySet().iterator();
        sealed.next();
        // Once the store is marked immutable, its iterator refuses remove with
        // UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class, sealed::remove);

        // The value iterator wraps an entry iterator, so its remove deletes the whole entry from
        // the backing store: b goes, leaving only 3=c.
        Iterator<Object> values = new EntryValueIterator(store.entrySet().iterator());
        assertEquals("b", values.next());
        values.remove();
        assertEquals("{3=c}", store.toString());
    }
}
