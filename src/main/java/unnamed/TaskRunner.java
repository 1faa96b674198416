/*
 * Runnable that dispatches on kind to one of four small tasks: sending a playback event through
 * the item holder's channel, delivering a video frame to a VideoSource, and a two-step wake lock
 * release. Kind 2 checks the active flag and, if it is set, starts a named thread that runs kind 3
 * with the same owner and flag. Kind 3 then releases the owner's wake lock while holding the
 * owner's monitor.
 */
package unnamed;

import android.os.PowerManager;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.VideoFrame;
import org.webrtc.VideoSource;

public final class TaskRunner implements Runnable {

    /**
     * first and second are cast differently for each kind, so they must have the types that kind
     * expects or run throws ClassCastException.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public TaskRunner(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                PlaybackState state = (PlaybackState) first;
                PlaybackEvent event = (PlaybackEvent) second;
                ItemHolder itemHolder = (ItemHolder) state.target;
                String tag = StringConstants.TAG;
                itemHolder.host.channel.sendEvent(event.name, event.data);
                return;
            }

            case 1:
                VideoSource.deliverFrame((VideoSource) first, (VideoFrame) second);
                return;

            case 2: {
                WakeLockHolder holder = (WakeLockHolder) first;
                AtomicBoolean active = (AtomicBoolean) second;
                WakeLockOwner owner = holder.owner;
                // Throws NullPointerException when the holder has no owner, before any thread is
                // started.
                Objects.requireNonNull(owner);
                if (active.get()) {
                    new Thread(new TaskRunner(3, owner, active), "ExoPlayer:WakeLockManager").start();
                }
                return;
            }

            default: {
                WakeLockOwner owner = (WakeLockOwner) first;
                AtomicBoolean active = (AtomicBoolean) second;
                synchronized (owner) {
                    // The flag is read again under the owner's lock because it may have been
                    // cleared since kind 2 checked it.
                    if (active.get()) {
                        PowerManager.WakeLock wl = (PowerManager.WakeLock) owner.wakeLock;
                        if (wl != null) {
                            wl.release();
                        }
                    }
                    return;
                }
            }
        }
    }
}
