/*
 * One suspend-lambda class with three bodies chosen by kind. Kind 0 creates and initializes an mpv
 * player for an MpvPlayerCore. Kind 1 registers the property observer named by source on an
 * MpvPlayer. Any other kind asks a TrackRegistry to load a TrackKey under source. invoke builds a
 * fresh instance through create, bound to the given continuation, and runs its invokeSuspend at
 * once with Unit. None of the bodies suspends.
 */
package unnamed;

import android.content.Context;

import com.beldevex.mpv.MpvPlayer;

import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class MpvInitCoroutine extends SuspendLambda implements SuspendBlock {
    public Object receiver;
    public final Object argument;
    public final String source;
    public final int kind;

    public MpvInitCoroutine(Object receiver, String name, Object argument, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.receiver = receiver;
        this.source = name;
        this.argument = argument;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        Object result;
        switch (this.kind) {
            case 0: {
                result = this.create(scope, (Continuation)continuation);
                break;
            }
            case 1: {
                result = this.create(scope, (Continuation)continuation);
                break;
            }
            default: {
                result = this.create((TrackRegistry)scope, (Continuation)continuation);
            }
        }
        // create returns a new MpvInitCoroutine for every kind, so this cast holds in all cases.
        return ((MpvInitCoroutine)result).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object receiver, Continuation completion) {
        switch (this.kind) {
            case 0: {
                MpvPlayerCore repository = (MpvPlayerCore) this.receiver;
                MemoryInfo action = (MemoryInfo) this.argument;
                return new MpvInitCoroutine(repository, this.source, action, completion, 0);
            }
            case 1: {
                MpvPlayer repository = (MpvPlayer) this.receiver;
                PropertyObserver action = (PropertyObserver) this.argument;
                return new MpvInitCoroutine(repository, this.source, action, completion, 1);
            }
            default: {
                TrackKey action = (TrackKey) this.argument;
                // For this kind the receiver is the scope handed to create, not this instance's
                // receiver, so the registry comes from the caller.
                MpvInitCoroutine coroutine = new MpvInitCoroutine(action, this.source, completion);
                coroutine.receiver = receiver;
                return coroutine;
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.kind) {
            case 0: {
                CoroutineIntrinsics.getCOROUTINE_SUSPENDED();
                kotlin.ResultKt.throwOnFailure(result);
                Context applicationContext = ((MpvPlayerCore) this.receiver).context.getApplicationContext();
                MpvPlayerCore core = (MpvPlayerCore) this.receiver;
                PlayerCallback callback = core.callback;
                InitStep internalInitStep = new InitStep(core, this.source, (MemoryInfo) this.argument, 0);
                KotlinUtil.traceBegin("MPV initialization");
                long handle = MpvPlayer.create(applicationContext.getApplicationContext());
                MpvPlayer player = new MpvPlayer(handle, callback);
                // The wrapper is registered in MpvPlayer.players under its handle before the init
                // step and MpvPlayer.init run.
                MpvPlayer.players.put(handle, player);
                try {
                    // Applies the init step built from the core, source and memory info to the raw
                    // handle. Any throw from it or from init, including the negative-code case,
                    // closes the player and rethrows.
                    internalInitStep.apply(new MpvHandle(handle));
                    int initResult = MpvPlayer.init(handle);
                    if (initResult < 0) {
                        // Only negative init results count as failure; zero or a positive value
                        // passes.
                        throw new InitException("Failed to initialize mpv: error " + initResult);
                    }
                } catch (Throwable throwable) {
                    player.close();
                    throw throwable;
                }
                // Install the player only if the core was not released meanwhile.
                int installed = 0;
                MpvPlayerCore owner = (MpvPlayerCore) this.receiver;
                // Checking released and pendingRelease and installing the player happen as one
                // step for any code that also locks initLock.
                synchronized (owner.initLock) {
                    // Installs only if the core is not released and pendingRelease holds nothing.
                    if (!owner.released && owner.pendingRelease.get() == null) {
                        owner.player = player;
                        installed = 1;
                    }
                }
                // A player built for a core that was released, or has a pending release, is closed
                // here. Init then ends with a CancellationException instead of returning it.
                if (installed == 0) {
                    player.close();
                    throw new CancellationException("MPV initialization retired");
                }
                return player;
            }
            case 1: {
                CoroutineIntrinsics.getCOROUTINE_SUSPENDED();
                kotlin.ResultKt.throwOnFailure(result);
                ((MpvPlayer) this.receiver).observeProperty(this.source, (PropertyObserver) this.argument);
                return Unit.INSTANCE;
            }
            default: {
                TrackRegistry registry = (TrackRegistry) this.receiver;
                CoroutineIntrinsics.getCOROUTINE_SUSPENDED();
                kotlin.ResultKt.throwOnFailure(result);
                registry.load((TrackKey) this.argument, this.source);
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * This kind-2 constructor leaves receiver unset; create assigns it afterwards.
     */
    public MpvInitCoroutine(TrackKey key, String name, Continuation continuation) {
        super(2, continuation);
        this.kind = 2;
        this.argument = key;
        this.source = name;
    }
}
