package unnamed;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Build;
import android.util.LongSparseArray;
import android.util.TypedValue;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.PriorityQueue;

/** Writes pointer data for Android {@link MotionEvent}s into {@link ByteBuffer} packets. */
public final class MotionEventEncoder {
    public static final Matrix IDENTITY_MATRIX = new Matrix();
    public final FlutterRenderer renderer;
    public final PlaybackState eventPool;
    /**
     * Keyed by deviceId. Holds the start position of a pan, from a buttonless mouse down until the
     * pan's up or cancel.
     */
    public final HashMap<Integer, float[]> pointerPositions = new HashMap<>();
    public final boolean trackEvents;
    public int cachedScrollFactor;

    /**
     * Creates an encoder that converts {@link MotionEvent} and writes to a {@link ByteBuffer}.
     *
     * @param renderer the renderer this encoder belongs to.
     * @param trackEvents whether a copy of each encoded event is kept in the shared tracker.
     */
    public MotionEventEncoder(FlutterRenderer renderer, boolean trackEvents) {
        this.renderer = renderer;
        // Every encoder shares one tracker, created by the first constructed encoder; this check
        // is not synchronized.
        if (PlaybackState.shared == null) {
            PlaybackState.shared = new PlaybackState(10);
        }
        this.eventPool = PlaybackState.shared;
        this.trackEvents = trackEvents;
    }

    /** Maps a masked {@link MotionEvent} action to a pointer change code, or -1 if it has none. */
    public static int mapActionToPointerChange(int action) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                return 4;
            case MotionEvent.ACTION_UP:
                return 6;
            case MotionEvent.ACTION_POINTER_DOWN:
                return 4;
            case MotionEvent.ACTION_POINTER_UP:
                return 6;
            case MotionEvent.ACTION_MOVE:
                return 5;
            case MotionEvent.ACTION_HOVER_MOVE:
                return 3;
            case MotionEvent.ACTION_CANCEL:
                return 0;
            case MotionEvent.ACTION_SCROLL:
                return 3;
            default:
                return -1;
        }
    }

    /**
     * Writes one pointer of an Android {@link MotionEvent} into a packet buffer.
     *
     * @param event The MotionEvent object containing full information about the event.
     * @param pointerIndex The index of the pointer which changed.
     * @param eventType The pointer change code for this event.
     * @param platformData Extra value written into the packet as is.
     * @param viewTransform Matrix applied to the pointer position.
     * @param byteBuffer The packet buffer for the pointer that is filled by this function.
     * @param context Used to look up scroll factors; may be null.
     */
    public final void encodePointerEvent(
            MotionEvent event,
            int pointerIndex,
            int eventType,
            int platformData,
            Matrix viewTransform,
            ByteBuffer byteBuffer,
            Context context) {
        // Check if the eventType is unknown and return early if so.
        if (eventType == -1) return;

        int pointerId = event.getPointerId(pointerIndex);
        // Packs pointerId above the low three bits of the tool type. For example, pointer 2 with a
        // mouse (tool type 3) gives 2 << 3 | 3 = 19.
        int deviceId = pointerId << 3 | event.getToolType(pointerIndex) & 0x7;
        int kind;
        // Kind codes are finger 0, mouse 1, stylus 2, eraser 3 and others 5. Later branches test
        // kinds 1 and 2.
        switch (event.getToolType(pointerIndex)) {
            case MotionEvent.TOOL_TYPE_FINGER:
                kind = 0;
                break;
            case MotionEvent.TOOL_TYPE_STYLUS:
                kind = 2;
                break;
            case MotionEvent.TOOL_TYPE_MOUSE:
                kind = 1;
                break;
            case MotionEvent.TOOL_TYPE_ERASER:
                kind = 3;
                break;
            default:
                kind = 5;
        }

        // Get the loc for this point and apply the view transform.
        float[] localPointerLoc = new float[]{event.getX(pointerIndex), event.getY(pointerIndex)};
        // mapPoints overwrites the array in place, so every later use sees transformed
        // coordinates.
        viewTransform.mapPoints(localPointerLoc);

        // Get the buttons for this pointer (only mice and styluses report them).
        long buttons = 0;

        if (kind == 1) {
            // Keeps only the low five button bits.
            buttons = event.getButtonState() & 0x1F;
            // A buttonless mouse press starts a pan; remember where it began.
            if (buttons == 0 && event.getSource() == InputDevice.SOURCE_MOUSE) {
                if (eventType == 4) {
                    // Stores this array itself as the pan start, so a pan's first packet has a
                    // zero delta.
                    pointerPositions.put(deviceId, localPointerLoc);
                }
            }
        } else if (kind == 2) {
            buttons = event.getButtonState();
            // Stylus buttons sit above the first four button bits.
            buttons = buttons >> 4 & 0xF;
        }

        // While a pan is in progress, pointer changes are reported as pan changes.
        boolean isPan = pointerPositions.containsKey(deviceId);
        int panChange = -1;
        // Inside a pan, down becomes 7, move becomes 8, and up or cancel becomes 9. Any other
        // change returns before anything is written, leaving the buffer untouched.
        if (isPan) {
            if (eventType == 4) {
                panChange = 7;
            } else if (eventType == 5) {
                panChange = 8;
            } else if (eventType == 6 || eventType == 0) {
                panChange = 9;
            }
            if (panChange == -1) {
                return;
            }
        }

        long motionEventId = 0L;
        // A copy of the event is stored under a fresh id, and that id is the packet's first field.
        // Untracked packets write id 0.
        if (trackEvents) {
            motionEventId = MotionEventIds.counter.incrementAndGet();
            MotionEvent trackedEvent = MotionEvent.obtain(event);
            ((LongSparseArray) eventPool.eventsById).put(motionEventId, trackedEvent);
            ((PriorityQueue) eventPool.pendingIds).add(motionEventId);
        }

        int eventMasked = event.getActionMasked();
        int signalKind = eventMasked == MotionEvent.ACTION_SCROLL ? 1 : 0;

        double verticalScrollOffset = 0.0;
        double horizontalScrollOffset = 0.0;
        if (eventMasked == MotionEvent.ACTION_SCROLL) {
            double horizontalScrollFactor;
            double verticalScrollFactor;
            if (context != null) {
                int sdk = Build.VERSION.SDK_INT;
                // Before API 26, fall back to the list item height.
                if (sdk >= Build.VERSION_CODES.O) {
                    horizontalScrollFactor = ViewConfiguration.get(context).getScaledHorizontalScrollFactor();
                    verticalScrollFactor = ViewConfiguration.get(context).getScaledVerticalScrollFactor();
                } else {
                    horizontalScrollFactor = getScrollFactor(context);
                    verticalScrollFactor = getScrollFactor(context);
                }
            } else {
                // Fixed default when no context is available.
                horizontalScrollFactor = 4.0 * 12.0;
                verticalScrollFactor = 4.0 * 12.0;
            }
            // Axis values are negated. For example, factor 48 and AXIS_VSCROLL 1.0 give an offset
            // of -48.0.
            horizontalScrollOffset =
                    horizontalScrollFactor * -event.getAxisValue(MotionEvent.AXIS_HSCROLL, pointerIndex);
            verticalScrollOffset =
                    verticalScrollFactor * -event.getAxisValue(MotionEvent.AXIS_VSCROLL, pointerIndex);
        }

        // Build the packet.
        long timeStamp = event.getEventTime() * 1000L;
        // Every branch below writes the same number of fields. That is 36 eight-byte fields, so
        // each packet takes 288 bytes and the buffer needs that much room.
        byteBuffer.putLong(motionEventId);
        byteBuffer.putLong(timeStamp);
        if (isPan) {
            // Kind is written as 4 for every pan packet.
            byteBuffer.putLong(panChange);
            byteBuffer.putLong(4L);
        } else {
            byteBuffer.putLong(eventType);
            byteBuffer.putLong(kind);
        }
        byteBuffer.putLong(signalKind);
        byteBuffer.putLong(deviceId);
        byteBuffer.putLong(0L);
        if (isPan) {
            // A pan reports its start position here, not the current location.
            float[] floatValue = pointerPositions.get(deviceId);
            byteBuffer.putDouble(floatValue[0]);
            byteBuffer.putDouble(floatValue[1]);
        } else {
            byteBuffer.putDouble(localPointerLoc[0]);
            byteBuffer.putDouble(localPointerLoc[1]);
        }

        byteBuffer.putDouble(0.0);
        byteBuffer.putDouble(0.0);
        byteBuffer.putLong(buttons);
        byteBuffer.putLong(0);
        byteBuffer.putLong(0);
        byteBuffer.putDouble(event.getPressure(pointerIndex));
        // Pressure range of the device.
        byteBuffer.putDouble(
                (event.getDevice() == null
                        || event.getDevice().getMotionRange(MotionEvent.AXIS_PRESSURE) == null)
                        ? 0.0
                        : (double) event.getDevice().getMotionRange(MotionEvent.AXIS_PRESSURE).getMin());
        // Without a device or pressure range, the range written is 0.0 to 1.0.
        byteBuffer.putDouble(
                (event.getDevice() == null
                        || event.getDevice().getMotionRange(MotionEvent.AXIS_PRESSURE) == null)
                        ? 1.0
                        : (double) event.getDevice().getMotionRange(MotionEvent.AXIS_PRESSURE).getMax());
        // Only styluses report distance.
        if (kind == 2) {
            byteBuffer.putDouble(event.getAxisValue(MotionEvent.AXIS_DISTANCE, pointerIndex));
            byteBuffer.putDouble(0.0);
        } else {
            byteBuffer.putDouble(0.0);
            byteBuffer.putDouble(0.0);
        }

        byteBuffer.putDouble(event.getSize(pointerIndex));
        byteBuffer.putDouble(event.getToolMajor(pointerIndex));
        byteBuffer.putDouble(event.getToolMinor(pointerIndex));
        byteBuffer.putDouble(0.0);
        byteBuffer.putDouble(0.0);
        byteBuffer.putDouble((double) event.getAxisValue(MotionEvent.AXIS_ORIENTATION, pointerIndex));
        if (kind == 2) {
            byteBuffer.putDouble(event.getAxisValue(MotionEvent.AXIS_TILT, pointerIndex));
        } else {
            byteBuffer.putDouble(0.0);
        }

        byteBuffer.putLong(platformData);
        if (signalKind == 1) {
            // Horizontal scroll offset
            byteBuffer.putDouble(horizontalScrollOffset);
            // Vertical scroll offset
            byteBuffer.putDouble(verticalScrollOffset);
        } else {
            byteBuffer.putDouble(0.0);
            byteBuffer.putDouble(0.0);
        }

        if (isPan) {
            float[] floatValue2 = pointerPositions.get(deviceId);
            // Delta is the current position minus the start. For example, a start of (10, 20) and
            // a current position of (25, 5) give (15, -15).
            byteBuffer.putDouble(localPointerLoc[0] - floatValue2[0]);
            byteBuffer.putDouble(localPointerLoc[1] - floatValue2[1]);
        } else {
            byteBuffer.putDouble(0.0);
            byteBuffer.putDouble(0.0);
        }

        byteBuffer.putDouble(0.0);
        byteBuffer.putDouble(0.0);
        byteBuffer.putDouble(1.0);
        byteBuffer.putDouble(0.0);
        byteBuffer.putLong(0);
        // Removed only after the pan's final packet is written, so the next down starts a fresh
        // pan.
        if (isPan && panChange == 9) {
            pointerPositions.remove(deviceId);
        }
    }

    /**
     * Returns a cached scroll factor derived from the list item height, used before API 26 in
     * `encodePointerEvent`.
     */
    public final int getScrollFactor(Context context) {
        // Zero means not cached. A height that truncates to 0 px, or the unresolved default of 48,
        // is never cached, so the lookup repeats on every call.
        if (cachedScrollFactor == 0) {
            TypedValue typedValue = new TypedValue();
            if (context
                    .getTheme()
                    .resolveAttribute(
                            android.R.attr.listPreferredItemHeight, typedValue, /*resolveRefs=*/ true)) {
                cachedScrollFactor =
                        (int)
                                typedValue.getDimension(context.getResources().getDisplayMetrics());
            } else {
                // Default when the attribute can't be resolved.
                return 4 * 12;
            }
        }
        return cachedScrollFactor;
    }
}
