/*
 * Runs one of three player actions when get is called, with kind selecting the action and the
 * three fields cast to that action's types. Kind 0 releases the player only when the dispose token
 * matches the current core owner. Kind 1 resumes the MPV core, checking the audio-focus generation
 * and video readiness under the core's state lock. Any other kind answers a dispose request
 * exactly once. Every branch returns Unit.
 */
package unnamed;

import android.util.Log;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Result;
import kotlin.Unit;

public final class PlayerActionTask implements ValueSupplier {

    /**
     * Its type depends on kind: PlayerRef, MpvPlayerCore, or an AtomicBoolean dispose flag.
     */
    public final Object owner;
    public final Object token;
    public final Object callback;
    public final int kind;

    @Override
    public final Object get() {
        switch (kind) {
            case 0: {
                PlayerRef player = (PlayerRef) owner;
                Long disposeToken = (Long) token;
                ResultCallback result = (ResultCallback) callback;
                Long coreOwner = player.coreOwner;
                // Only dispose when there is no core or the request comes from the current core owner
                if (player.core == null && player.mpv == null || disposeToken == null || coreOwner == null
                        || disposeToken.equals(coreOwner)) {
                    player.release(false);
                    Log.d("ExoPlayerPlugin", "Disposed");
                    result.success(null);
                } else {
                    Log.d("ExoPlayerPlugin", "Ignoring stale dispose (token=" + disposeToken + ", core owner=" + coreOwner + ")");
                    // The stale path still answers success with null, so the caller is not left
                    // waiting on the result.
                    result.success(null);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                MpvPlayerCore core = (MpvPlayerCore) owner;
                ResultCallback2 continuation = (ResultCallback2) token;
                CoreSnapshot snapshot = (CoreSnapshot) callback;
                // A core that is uninitialized, released or has a dead native handle fails the
                // continuation with a CancellationException instead of resuming.
                if (core.initialized && !core.released && NativeHandles.isAlive(core.handle)) {
                    boolean deferred = false;
                    boolean awaitingVideo = false;
                    // The generation check and the pending flag are set under stateLock so they
                    // match a single state of the core, while logging and the callback run after
                    // the lock is released.
                    synchronized (core.stateLock) {
                        // A changed focusGeneration means audio focus was lost again after the
                        // snapshot was taken, so this resume is dropped.
                        if (core.focusGeneration != snapshot.generation) {
                            deferred = true;
                        } else if (!core.videoOutputReady) {
                            // With no video output yet, resumePending is set so the resume can
                            // take effect once output is ready.
                            core.resumePending = true;
                            awaitingVideo = true;
                        }
                    }
                    if (deferred) {
                        if (BuildConfig.debugLogging) {
                            Log.d("MpvPlayerCore", "Public resume deferred by a newer audio-focus loss");
                        }
                        if (continuation != null) {
                            continuation.format(KotlinResults.box_impl(KotlinResults.constructor_impl(Unit.INSTANCE)));
                        }
                    } else {
                        if (awaitingVideo && BuildConfig.debugLogging) {
                            Log.d("MpvPlayerCore", "Deferring public resume until video output is ready");
                        }
                        // Both the deferred and the awaiting-video paths complete the continuation
                        // successfully; continuation may be null, and then nothing is notified.
                        if (continuation != null) {
                            continuation.format(KotlinResults.box_impl(KotlinResults.constructor_impl(Unit.INSTANCE)));
                        }
                    }
                } else {
                    if (continuation != null) {
                        CancellationException e = new CancellationException("MPV core unavailable");
                        continuation.format(KotlinResults.box_impl(KotlinResults.constructor_impl(new Result.Failure(e))));
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                AtomicBoolean disposed = (AtomicBoolean) owner;
                LogSource source = (LogSource) token;
                ResultCallback result = (ResultCallback) callback;
                // Reply only for the first dispose request
                if (disposed.compareAndSet(false, true)) {
                    String tag = source.tag;
                    if (BuildConfig.debugLogging) {
                        Log.d(tag, "Disposed");
                    }
                    result.success(null);
                }
                return Unit.INSTANCE;
            }
        }
    }

    public PlayerActionTask(Object owner, Object token, Object callback, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.token = token;
        this.callback = callback;
    }
}
