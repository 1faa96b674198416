/*
 * Completes a pause or resume request on MpvPlayerCore by reconciling the core's pause fields with
 * the returned Kotlin Result, then forwarding an outcome to an optional downstream callback. A
 * failure restores the pending and requested pause values saved in the snapshot, but only while
 * pauseGeneration still matches it. The public paused value is published only for a successful,
 * unsuperseded outcome that is still current. pauseLock guards every generation comparison.
 */
package unnamed;

import android.util.Log;

import java.util.concurrent.CancellationException;

import kotlin.Result;
import kotlin.Unit;

public final class PauseStateCallback implements ResultCallback2 {
    public final CoreSnapshot snapshot;
    public final MpvPlayerCore core;
    public final PlayerFlags state;
    public final Boolean paused;
    public final ResultCallback2 callback;

    public PauseStateCallback(CoreSnapshot snapshot, MpvPlayerCore core, PlayerFlags state, Boolean paused, ResultCallback2 callback) {
        this.snapshot = snapshot;
        this.core = core;
        this.state = state;
        this.paused = paused;
        this.callback = callback;
    }

    @Override
    public final Object format(Object value) {
        CoreSnapshot snapshot = this.snapshot;
        MpvPlayerCore core = this.core;
        PlayerFlags state = this.state;
        Boolean paused = this.paused;
        ResultCallback2 callback = this.callback;
        Result result = (Result) value;
        // On failure, restore the saved pause state if no newer request has replaced it.
        if (KotlinResults.isFailure_impl(KotlinResults.unbox_impl(result)) && snapshot != null) {
            synchronized (core.pauseLock) {
                if (core.pauseGeneration == snapshot.generation) {
                    core.pendingPause = snapshot.pendingPause;
                    core.requestedPause = snapshot.requestedPause;
                }
            }
        }
        Object outcome;
        // Even a successful result is replaced by a CancellationException failure once the core is
        // released or not initialized. The downstream callback therefore never sees success from
        // an unavailable core.
        if (!core.released && core.initialized) {
            outcome = KotlinResults.unbox_impl(result);
        } else {
            CancellationException e = new CancellationException("MPV core unavailable");
            outcome = KotlinResults.constructor_impl(new Result.Failure(e));
        }
        update: {
            if (snapshot != null) {
                int isCurrent;
                // The generation is read again under the lock. If it no longer matches the
                // snapshot, the public pause fields are left untouched. With no snapshot, this
                // check is skipped entirely.
                synchronized (core.pauseLock) {
                    isCurrent = core.pauseGeneration == snapshot.generation ? 1 : 0;
                }
                if (isCurrent == 0) {
                    break update;
                }
            }
            if (KotlinResults.isSuccess_impl(outcome) && !state.superseded && paused != null) {
                core.publicPaused = paused;
                core.pauseChangePending = false;
                core.pauseRestorePending = false;
                if (BuildConfig.DEBUG) {
                    Log.d("MpvPlayerCore", "Public pause state updated: paused=" + paused);
                }
            }
        }
        // The callback receives the same outcome, including any substituted cancellation, even
        // when the public state update was skipped.
        if (callback != null) {
            callback.format(KotlinResults.box_impl(outcome));
        }
        return Unit.INSTANCE;
    }
}
