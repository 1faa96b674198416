/*
 * Runs EGL and GLES calls on its own handler thread, so the GL context stays current on one
 * thread. The constructor starts the thread and queues message 1. initGl builds the display,
 * context and window surface, gives the atlas resolver the surface's longer side and calls
 * onReady. draw stores the slot in a volatile field and queues message 2. shutdown hands releaseGl
 * to the thread as message 4.
 */
package unnamed;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import java.util.function.Supplier;

/**
 * The thread that owns GL for the subtitle surface. Messages: 1 sets GL up on the surface and
 * fixes the atlas size, 2 draws the last submitted slot, 3 resizes to the stored surface size,
 * 4 shuts down.
 */
public final class AssGlThread extends HandlerThread {
    public final Surface surface;
    public volatile int surfaceWidth;
    public volatile int surfaceHeight;
    public final Handler handler;
    public volatile int framesDrawn;
    private final AtlasDimsResolverRef atlasDims;
    private final RenderCallback onReady;
    private final RenderCallback onDrawn;
    private volatile AtlasSlot pendingSlot;
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    public AssGlThread(Surface surface, int width, int height, AtlasDimsResolverRef atlasDims, RenderCallback onReady,
            RenderCallback onDrawn) {
        super("AssSurfaceGlThread");
        this.surface = surface;
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        this.atlasDims = atlasDims;
        this.onReady = onReady;
        this.onDrawn = onDrawn;
        // The thread must be started before getLooper, which otherwise has no looper to return.
        // The handler is then bound to that looper, so all messages run on this thread.
        start();
        handler = new Handler(getLooper(), new RenderMessageCallback(0, this));
        // Setup is queued rather than run here, so the EGL context is created and made current on
        // the GL thread itself.
        handler.sendEmptyMessage(1);
    }

    public void initGl() {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // eglInitialize writes the major and minor EGL versions into version[0] and version[1].
        // Failure throws before any context or surface exists.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new IllegalStateException("eglInitialize failed");
        }
        // Asks for an ES 2 renderable config with 8 bits per channel, alpha included, so the
        // surface can hold transparent pixels.
        int[] attributes = {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // At most one config is requested, and configs[0] is used for both the context and the
        // window surface.
        EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0);
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface, new int[] {EGL14.EGL_NONE}, 0);
        // Binds the context to this thread for drawing and reading; every later GLES call here
        // relies on that.
        EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context);
        // The atlas dimension comes from the surface's longer side. With the sizes AtlasRenderer
        // passes, that is maxDim: a 2048 by 1024 surface gives 2048.
        atlasDims.apply(Math.max(surfaceWidth, surfaceHeight));
        onReady.invoke(null);
    }

    /** Shows the last submitted slot: clears to transparent and presents. */
    public void drawFrame() {
        // Reads the volatile field once, so the slot drawn and the slot reported are the same even
        // if draw replaces it meanwhile. Nothing is drawn until a slot has been submitted.
        AtlasSlot slot = pendingSlot;
        if (slot == null) {
            return;
        }
        // Clearing all four channels to zero, alpha included, makes every pixel transparent before
        // the swap.
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        EGL14.eglSwapBuffers(display, eglSurface);
        // Only the GL thread increments this; volatile lets other threads read a current count.
        framesDrawn++;
        // onDrawn gets the slot only after the swap, so it learns which slot is on screen.
        onDrawn.invoke(slot);
    }

    public void resizeSurface(int width, int height) {
        // Must run on the GL thread, where the context is current.
        GLES20.glViewport(0, 0, width, height);
    }

    public void releaseGl() {
        // Skips EGL teardown when no display was ever obtained.
        if (!display.equals(EGL14.EGL_NO_DISPLAY)) {
            // The context is unbound before the surface and context are destroyed, and only then
            // is the display terminated.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (!eglSurface.equals(EGL14.EGL_NO_SURFACE)) {
                EGL14.eglDestroySurface(display, eglSurface);
            }
            if (!context.equals(EGL14.EGL_NO_CONTEXT)) {
                EGL14.eglDestroyContext(display, context);
            }
            EGL14.eglTerminate(display);
        }
        // Resetting all three handles makes a second call do nothing.
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        eglSurface = EGL14.EGL_NO_SURFACE;
    }

    public void draw(AtlasSlot slot) {
        // Only the latest slot is kept. If several draws arrive before message 2 is handled, the
        // earlier slots are skipped, and each queued message draws whatever slot is current.
        pendingSlot = slot;
        handler.sendEmptyMessage(2);
    }

    /** Releases GL on the thread, quits it, and waits up to a second for that. */
    public void shutdown() {
        // releaseGl runs inside the request on the GL thread, where the context is current.
        ShutdownRequest request = new ShutdownRequest(() -> {
            releaseGl();
            return null;
        });
        ShutdownWaiter.send(handler, 4, request);
    }
}
