package org.webrtc;

import android.graphics.Bitmap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * WebRTC stand-in (its native libraries do not load here): an EGL renderer's listener lists. Nothing
 * is drawn; removeFrameListener and removeRenderListener are the removals it runs on its render thread,
 * which count the latch down.
 */
public class EglRenderer {
    /** Hears a rendered frame as a bitmap. */
    public interface FrameListener {
        void onFrame(Bitmap frame);
    }

    /** Hears that a frame was rendered. */
    public interface RenderListener {
        void onRender();
    }

    public final List<FrameListener> frameListeners = new CopyOnWriteArrayList<>();
    public final List<RenderListener> renderListeners = new CopyOnWriteArrayList<>();

    /** Removes a frame listener, then releases the caller waiting on the latch. */
    public static void removeFrameListener(EglRenderer renderer, CountDownLatch latch, FrameListener listener) {
        renderer.frameListeners.remove(listener);
        latch.countDown();
    }

    /** Removes a render listener, then releases the caller waiting on the latch. */
    public static void removeRenderListener(EglRenderer renderer, CountDownLatch latch, RenderListener listener) {
        renderer.renderListeners.remove(listener);
        latch.countDown();
    }
}
