/*
 * Bound callable whose get() picks one action by the kind fixed at construction. It can read a
 * renderer's state generation, build and cache a renderer's atlas slot pool on first use, or queue
 * a view refresh on the main activity's pipView. Any Throwable raised inside is rethrown unchanged
 * and unchecked.
 */
package unnamed;

import android.view.View;

import com.sellafen.vyse_tv.MainActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public final class ActionCallable extends BoundCallable implements ValueSupplier {
    /**
     * Selects the branch in get(): 0 and 2 read the state generation, 1 returns the slot pool, and
     * any other value runs the activity branch.
     */
    public final int kind;

    public ActionCallable(int arity, Object receiver, Class ownerClass, String name, String signature, int nameIdx, int signatureIdx, int kind) {
        super(arity, receiver, ownerClass, name, signature, nameIdx, signatureIdx);
        this.kind = kind;
    }

    @Override
    public final Object get() {
        try {
            switch (this.kind) {
                case 0 -> {
                    return SurfaceAtlasRenderer.rendererStateGeneration((SurfaceAtlasRenderer) this.receiver);
                }
                case 1 -> {
                    SurfaceAtlasRenderer renderer = (SurfaceAtlasRenderer) this.receiver;
                    AtlasSlotPool existing = (AtlasSlotPool) renderer.slotsRef.get();
                    // The pool is built once and stored in slotsRef, so later calls return it
                    // without waiting on the latch.
                    if (existing == null) {
                        // Waits up to one second for the ready latch. On timeout it calls
                        // resolveAtlasDims(0) before the dimensions are read.
                        if (!renderer.readyLatch.await(1L, TimeUnit.SECONDS)) {
                            renderer.resolveAtlasDims(0);
                        }
                        // Dimensions and count are read only after the wait or the fallback call,
                        // so the pool is sized from the values in place at that point.
                        int width = renderer.atlasWidth;
                        int height = renderer.atlasHeight;
                        int count = renderer.bufferCount;
                        AtlasSlot[] slots = new AtlasSlot[count];

                        for (int i = 0; i < count; ++i) {
                            // Each slot gets a native-order direct buffer of width*height bytes
                            // (1920x1080 gives 2073600), a second direct buffer of 3145728 bytes
                            // and an empty SubtitleBitmap.
                            slots[i] = new AtlasSlot(i,
                                    Objects.requireNonNull(ByteBuffer.allocateDirect(width * height).order(ByteOrder.nativeOrder())),
                                    Objects.requireNonNull(ByteBuffer.allocateDirect(3145728).order(ByteOrder.nativeOrder())),
                                    new SubtitleBitmap(0));
                        }

                        existing = new AtlasSlotPool();
                        existing.slots = slots;
                        existing.width = width;
                        existing.height = height;
                        // The pool is stored in slotsRef only after all its fields are set.
                        renderer.slotsRef.set(existing);
                    }
                    return existing;
                }
                case 2 -> {
                    return SurfaceAtlasRenderer.rendererStateGeneration((SurfaceAtlasRenderer) this.receiver);
                }
                default -> {
                    MainActivity activity = (MainActivity) this.receiver;
                    int pipId = MainActivity.PRIMARY_DEFAULT_VALUE;
                    // Refresh happens only when the activity is started, flagged for refresh and
                    // has a view; the IndexedRunnable is posted to the view's queue and not run
                    // inline.
                    if (activity.isStarted && activity.needsViewRefresh) {
                        View pv = activity.pipView;
                        if (pv != null) {
                            pv.post(new IndexedRunnable(2, activity, pv));
                        }
                    }

                    // This branch has no result, so it returns Unit.INSTANCE.
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // InterruptedException from the latch wait and any other Throwable reach the caller
            // unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions such as InterruptedException without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
