/*
 * Bundles one deferred action with three arguments, so any Runnable consumer can run it later. run
 * switches on the tag fixed at construction and casts target, payload and callback to the types
 * that branch expects, so a mismatched argument fails with ClassCastException only when the task
 * runs. Tags 0 to 14 each have a branch, and every other value falls through to the video frame
 * writer. Branches change outside state such as the TrackPool reference count, player fields and a
 * watchdog flag, while the task itself holds only its four final fields.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Trace;
import android.util.Log;

import com.cloudwebrtc.webrtc.GetUserMediaImpl;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import org.chromium.net.impl.CronetUrlRequestContext;
import org.webrtc.EglRenderer;
import org.webrtc.VideoFileRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.audio.JavaAudioDeviceModule;

/** Runs one of several deferred actions, selected by tag, on three stored arguments. */
public final class CallbackTask implements Runnable {
    public final int tag;
    public final Object target;
    public final Object payload;
    public final Object callback;

    public CallbackTask(Object target, Object payload, Object callback, int tag) {
        this.tag = tag;
        this.target = target;
        this.payload = payload;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.tag) {
            case 0: {
                MediaFormat2 mediaFormat2 = (MediaFormat2) this.payload;
                Listener trackChangeListener = (Listener) this.callback;

                String logName = StringConstants.NAME;
                SessionHolder sessionHolder = (SessionHolder) this.target;
                ItemHolder itemHolder = (ItemHolder) sessionHolder.item;
                PlayerEngine sessionState = itemHolder.player;
                // The new format is stored on the player before event 1009 is built from the
                // reading event time, the format and the listener.
                sessionState.currentFormat = mediaFormat2;
                AnalyticsCollector pipeline = sessionState.analyticsCollector;
                PlayerSession e = pipeline.readingEventTime();
                pipeline.sendEvent(e, 1009, new FormatEvent(e, mediaFormat2, trackChangeListener));
                return;
            }

            case 1: {
                AudioTrack audioTrack = (AudioTrack) this.target;
                Handler handlerObj = (Handler) this.payload;
                ReleaseCallback callback = (ReleaseCallback) this.callback;
                // The finally block runs after a normal release and also if flush or release
                // throws, so the callback notice and the pool bookkeeping happen on both paths.
                try {
                    audioTrack.flush();
                    audioTrack.release();
                    return;
                } finally {
                    // The notice is posted only while the handler's looper thread is alive; if
                    // that thread has ended, the callback gets nothing.
                    if (handlerObj.getLooper().getThread().isAlive()) {
                        handlerObj.post(new ReleaseMessage(5, callback));
                    }

                    // The decrement happens under TrackPool.lock, so exactly one release sees zero
                    // and then shuts down and clears the shared executor. For example, with two
                    // tracks releasing, the first drops the count from 2 to 1 and leaves the
                    // executor running, and the second drops it to 0 and shuts it down.
                    synchronized (TrackPool.lock) {
                        if (--TrackPool.refCount == 0) {
                            ExecutorService exec = TrackPool.executor;
                            Objects.requireNonNull(exec);
                            exec.shutdown();
                            TrackPool.executor = null;
                        }
                    }
                }
            }

            case 2: {
                String eventType = (String) this.target;
                Runnable observer = (Runnable) this.payload;
                PlaybackState playbackState = (PlaybackState) this.callback;

                HashSet tracerList = CronetUrlRequestContext.y;

                Logs.beginTrace("CronetUrlRequestContext#postObservationTaskToExecutor " + eventType + " running callback");

                try {
                    try {
                        // Exceptions from the observer are logged and swallowed, and Errors reach
                        // the outer catch. In both cases playbackState, when present, is marked
                        // done first.
                        observer.run();
                    } catch (Exception uncaughtException) {
                        TimeoutUtils.logError("CronetUrlRequestContext", "Exception thrown from observation task", uncaughtException);
                    } finally {
                        if (playbackState != null) {
                            playbackState.markDone();
                        }
                    }
                } catch (Throwable failure) {
                    // The trace section is closed on failure too; a failure while closing is attached to the first one.
                    try {
                        Trace.endSection();
                    } catch (Throwable endFailure) {
                        failure.addSuppressed(endFailure);
                    }
                    throw failure;
                }
                Trace.endSection();

                return;
            }

            case 3:
                EglRenderer.removeFrameListener((EglRenderer) this.target, (CountDownLatch) this.payload, (EglRenderer.FrameListener) this.callback);
                return;

            case 4:
                EglRenderer.removeRenderListener((EglRenderer) this.target, (CountDownLatch) this.payload, (EglRenderer.RenderListener) this.callback);
                return;

            case 5: {
                PlayerCore player = (PlayerCore) this.target;
                VideoSize videoSize = (VideoSize) this.payload;
                RenderHost renderHost = (RenderHost) this.callback;

                // A released player is left untouched. A missing view, or one with zero width or
                // height, skips all layout work and keeps the previous insets.
                if (player.released) {
                    return;
                }

                int viewWidth = player.view != null ? player.view.getWidth() : 0;
                int viewHeight = player.view != null ? player.view.getHeight() : 0;

                if (viewWidth != 0 && viewHeight != 0) {
                    int videoWidth = videoSize.width;
                    int videoHeight = videoSize.height;
                    float videoAR = player.effectivePixelRatio(videoSize.pixelRatio, videoWidth, videoHeight) * videoWidth / videoSize.height;
                    float viewAR = (float) viewWidth / viewHeight;
                    int resizeModeInt = player.resizeController != null
                            ? player.resizeController.getResizeMode()
                            : 0;

                    AtlasDims dims;
                    // When the two ratios are within 1% of each other, or the resize mode is 3,
                    // the content fills the whole view. Mode 4 scales the content so it covers the
                    // view on both axes, and every other mode fits it inside the view. Example: a
                    // 1000x500 view (2.0) with 1920x1080 video at pixel ratio 1 (about 1.778) fits
                    // as about 888.9x500, while mode 4 gives 1000x562.5.
                    if (Math.abs(videoAR / viewAR - 1.0f) <= 0.01f) {
                        dims = new AtlasDims(Float.valueOf(viewWidth), Float.valueOf(viewHeight));
                    } else if (resizeModeInt == 3) {
                        dims = new AtlasDims(Float.valueOf(viewWidth), Float.valueOf(viewHeight));
                    } else {
                        int mode = resizeModeInt;
                        dims = mode != 4
                            ? (videoAR > viewAR ? new AtlasDims(Float.valueOf(viewWidth), Float.valueOf(viewWidth / videoAR))
                                                : new AtlasDims(Float.valueOf(videoAR * viewHeight), Float.valueOf(viewHeight)))
                            : (videoAR > viewAR ? new AtlasDims(Float.valueOf(videoAR * viewHeight), Float.valueOf(viewHeight))
                                                 : new AtlasDims(Float.valueOf(viewWidth), Float.valueOf(viewWidth / videoAR)));
                    }

                    int[] insets = new int[4];
                    float effW = ((Number) dims.first).floatValue();
                    float effH = ((Number) dims.second).floatValue();
                    int scaledW = Math.round(effW * player.scaleFactor);
                    int scaledH = Math.round(effH * player.scaleFactor);
                    // With scale factor 1, the fit case rounds to 889x500, so the horizontal inset
                    // of 111 splits as left 55 and right 56; right and bottom take the remainder.
                    // In mode 4, 562.5 rounds to 563, and the vertical inset of -63 splits as top
                    // -31 and bottom -32, so insets go negative when content overflows.
                    int horizontalInset = viewWidth - scaledW;
                    int leftInset = horizontalInset / 2;
                    int verticalInset = viewHeight - scaledH;
                    int topInset = verticalInset / 2;
                    int rightInset = horizontalInset - leftInset;
                    int bottomInset = verticalInset - topInset;
                    
                    insets[0] = topInset;
                    insets[1] = bottomInset;
                    insets[2] = leftInset;
                    insets[3] = rightInset;

                    // Only a first layout or changed insets update the cache, the render host, the
                    // assRender margins and the listener. An identical result does nothing, so
                    // repeated layouts do not notify again.
                    if (player.insetsCache == null || !Arrays.equals(player.insetsCache, insets)) {
                        player.insetsCache = insets;
                        int[] orderedInsets = new int[]{topInset, bottomInset, leftInset, rightInset};
                        renderHost.insets = orderedInsets;

                        if (renderHost.assRender != null) {
                            renderHost.assRender.setMargins(
                                RenderHost.toPixels(topInset),
                                RenderHost.toPixels(bottomInset),
                                RenderHost.toPixels(leftInset),
                                RenderHost.toPixels(rightInset)
                            );
                        }

                        if (player.insetsListener != null) {
                            player.insetsListener.onInsetsChanged();
                        }
                    }
                }
                return;
            }

            case 6: {
                PlayerCore playerCore = (PlayerCore) this.target;
                OverlayData primaryUpdate = (OverlayData) this.payload;
                OverlayData secondaryUpdate = (OverlayData) this.callback;

                // Each layer is updated on its own; a null layer or a null update skips only that
                // layer.
                if (playerCore.primaryLayer != null && primaryUpdate != null) {
                    PlayerCore.applyOverlay(playerCore.primaryLayer, primaryUpdate);
                }

                if (playerCore.secondaryLayer != null && secondaryUpdate != null) {
                    PlayerCore.applyOverlay(playerCore.secondaryLayer, secondaryUpdate);
                }

                return;
            }

            case 7: {
                PlayerRef ref = (PlayerRef) this.target;
                Double speedValue = (Double) this.payload;
                ResultCallback resultCallback = (ResultCallback) this.callback;
                if (ref.core != null) {
                    PlayerCore player = ref.core;
                    double speed = speedValue;
                    if (!player.released) {
                        // Speed is clamped to the range 0.5 to 2.0, so 3.0 becomes 2.0 and 0.25
                        // becomes 0.5, and it is applied on the activity's UI thread.
                        float normalizedSpeed = (float) (speed < 0.5 ? 0.5 : (speed > 2.0 ? 2.0 : speed));
                        player.activity.runOnUiThread(new SpeedUpdate(normalizedSpeed, player));
                    }
                }
                // The callback is answered with null in every case, including when there is no
                // player or it is released; cases 8 and 9 do the same.
                resultCallback.success(null);
                return;
            }

            case 8: {
                PlayerRef playerRef = (PlayerRef) this.target;
                Long seekPos = (Long) this.payload;
                ResultCallback seekCallback = (ResultCallback) this.callback;

                if (playerRef.isMpv) {
                    // The mpv path divides by 1000.0, so 12500 becomes 12.5 and is sent as an
                    // absolute seek; the other path passes the Long unchanged to seekTo.
                    double posSeconds = seekPos.longValue() / 1000.0;
                    MpvPlayerCore mpv = playerRef.mpv;
                    if (mpv != null) {
                        String[] seekCmd = new String[]{"seek", String.valueOf(posSeconds), "absolute"};
                        MpvOptions logTags = MpvPlayerCore.OPTIONS;
                        mpv.command(seekCmd, new CommandArgs(null, 0));
                    }
                } else {
                    PlayerCore player = playerRef.core;
                    if (player != null) {
                        player.seekTo(seekPos);
                    }
                }

                seekCallback.success(null);
                return;
            }

            case 9: {
                PlayerRef playerRef2 = (PlayerRef) this.target;
                Integer modeValue = (Integer) this.payload;
                ResultCallback modeCallback = (ResultCallback) this.callback;

                PlayerCore player = playerRef2.core;
                if (player != null) {
                    int requestedMode = modeValue;
                    if (!player.released) {
                        // The value passes through TimeoutUtils.clamp with bounds 0 and 2, then 0
                        // maps to resize mode 0, 1 to 4 and 2 to 3. Modes 3 and 4 are the values
                        // case 5 treats as fill and cover.
                        int normalizedMode = TimeoutUtils.clamp(requestedMode, 0, 2);
                        int resizeMode;

                        if (normalizedMode == 0) {
                            resizeMode = 0;
                        } else if (normalizedMode == 1) {
                            resizeMode = 4;
                        } else if (normalizedMode == 2) {
                            resizeMode = 3;
                        } else {
                            resizeMode = 0;
                        }

                        player.activity.runOnUiThread(new ModeUpdate(resizeMode, 2, player));
                    }
                }

                modeCallback.success(null);
                return;
            }

            case 10:
                GetUserMediaImpl.onRequestResult((GetUserMediaImpl) this.target, (Integer) this.payload, (Runnable) this.callback);
                return;

            case 11: {
                AudioSession session = (AudioSession) this.target;
                AudioConfig config = (AudioConfig) this.payload;
                List deviceSnapshot = ((DeviceList) this.callback).devices;

                // The backend is built only on the first run for a session. Later runs reuse
                // session.backend and skip applyConfig and setCallback.
                Backend backend = session.backend;
                if (backend == null) {
                    Context ctx = session.context;
                    Clock clock = new Clock(1);
                    // Below API 31 a LegacyBackend is built from the context, clock and device
                    // list. From API 31 the backend is assembled from a policy, the AudioManager,
                    // a factory and a monitor whose handler runs on the main looper.
                    if (Build.VERSION.SDK_INT < 31) {
                        backend = new LegacyBackend(ctx, false, clock, deviceSnapshot);
                    } else {
                        Objects.requireNonNull(ctx);
                        Policy policy = new Policy(2, false);
                        Object sysObj = ctx.getSystemService("audio");
                        Objects.requireNonNull(sysObj);
                        AudioManager audioManager = (AudioManager) sysObj;
                        Factory factory = new Factory(ctx, policy, audioManager, clock);
                        Monitor monitor = new Monitor(audioManager, new Handler(Looper.getMainLooper()), policy);
                        backend = new AudioBackend(ctx, clock, monitor, policy, deviceSnapshot, factory);
                    }
                    AudioSession.applyConfig(backend, config);
                    backend.setCallback(new StateCallback(9));
                    session.backend = backend;
                }

                // The started flag makes start and setDevices run once per session, with
                // setDevices after start; the same device list also went to the constructor.
                if (!session.started) {
                    backend.start();
                    backend.setDevices(deviceSnapshot);
                    session.started = true;
                }
                return;
            }

            case 12: {
                JavaAudioDeviceModule audioModule = (JavaAudioDeviceModule) this.target;
                HandlerOwner handlerOwner = (HandlerOwner) this.payload;
                ResultCallback stopCallback = (ResultCallback) this.callback;
                Handler handler = handlerOwner.handler;
                // Exactly one message reaches the handler per run: StopCallback after a successful
                // stop request, or ErrorCallback carrying whatever Throwable the request raised.
                try {
                    audioModule.requestStopRecording();
                    handler.post(new StopCallback(stopCallback, 0));
                } catch (Throwable err) {
                    handler.post(new ErrorCallback(1, stopCallback, err));
                }
                return;
            }

            case 13: {
                SyncTask syncTask = (SyncTask) this.target;
                Source source = (Source) this.payload;
                Entry entry = (Entry) this.callback;

                AnalyticsCollector pipeline = syncTask.pipeline;
                EntryList tracks = source.currentEntries();

                ConfigBuilder configBuilder = pipeline.configBuilder;
                PlayerEngine environment = pipeline.environment;

                Objects.requireNonNull(environment);             // throws if null
                Objects.requireNonNull(configBuilder);

                // The queue is always replaced from the source's current entries. Head and
                // selected change only when that list is non-empty, so an empty list keeps the
                // previous head and selection.
                configBuilder.queue = Tracks.from(tracks);

                if (!tracks.isEmpty()) {
                    configBuilder.head = (Entry) tracks.get(0);
                    Objects.requireNonNull(entry);
                    configBuilder.selected = entry;
                }

                // current is resolved only while it is unset, so a current entry chosen earlier
                // survives later syncs; refresh then runs on every pass.
                if ((Entry) configBuilder.current == null) {
                    configBuilder.current = ConfigBuilder.resolveCurrent(
                        environment,
                        (Tracks) configBuilder.queue,
                        (Entry) configBuilder.head,
                        (Options) configBuilder.options
                    );
                }

                configBuilder.refresh(environment.currentSnapshot());

                return;
            }

            case 14: {
                Watchdog watchdog = (Watchdog) this.target;
                AtomicBoolean firedFlag = (AtomicBoolean) this.payload;
                ResultCallback callback = (ResultCallback) this.callback;

                String msg = "Dispose watchdog fired after " + watchdog.timeoutMs
                          + "ms; teardown continues in background";

                // compareAndSet lets only the first run that finds the flag false log and answer
                // the callback; any later run sharing that flag does nothing. For example, a
                // timeoutMs of 5000 reads "Dispose watchdog fired after 5000ms; teardown continues
                // in background", logged only when TimeoutUtils.debugEnabled is set.
                if (firedFlag.compareAndSet(false, true)) {
                    String tag = watchdog.name;
                    if (TimeoutUtils.debugEnabled) {
                        Log.d(tag, msg);
                    }
                    callback.success(null);
                }

                return;
            }

            default: {
                // Every tag not matched above, negative values included, writes the I420 buffer
                // and frame through VideoFileRenderer.writeFrame.
                VideoFileRenderer videoFileRenderer = (VideoFileRenderer) this.target;
                VideoFrame.I420Buffer i420Buffer = (VideoFrame.I420Buffer) this.payload;
                VideoFrame videoFrame = (VideoFrame) this.callback;
                VideoFileRenderer.writeFrame(videoFileRenderer, i420Buffer, videoFrame);
                return;
            }
        }
    }
}
