/*
 * Handler.Callback for four kinds of worker, chosen by type. Type 0 drives the subtitle GL thread,
 * type 1 drives the subtitle render thread that turns frame requests into atlas slots, type 2
 * flushes queued listener flags, and any other type maps message codes 1 to 4 to four callbacks.
 * For type 1, a FrameScheduler decides whether a request reuses a predicted frame, renders into a
 * free slot or keeps the current one. The chosen slot is submitted with the request's timing, and
 * the thread may then predict the next frame from recent request intervals and pre-render the next
 * event start. Generation checks drop results whose generation changed meanwhile.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sellafen.libass.AssRender;
import com.sellafen.libass.AssTrack;

import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.Lock;


public final class RenderMessageCallback implements Handler.Callback {
    public final int type;
    public final Object owner;

    public RenderMessageCallback(int type, Object owner) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        int type = this.type;
        Object owner = this.owner;

        switch (type) {
            case 0 -> {
                AssGlThread glThread = (AssGlThread) owner;
                Objects.requireNonNull(msg);

                try {
                    // msg.what 1 initializes GL, 2 draws a frame, 3 resizes to the stored surface
                    // size and 4 shuts down; other codes are ignored.
                    int what = msg.what;
                    if (what != 1) {
                        if (what != 2) {
                            if (what != 3) {
                                if (what == 4) {
                                    Object obj = msg.obj;
                                    Objects.requireNonNull(obj);
                                    ShutdownRequest request = (ShutdownRequest) obj;
                                    // Shutdown runs the request's onShutdown supplier, then
                                    // quit(), then wakes waiters on request.lock; notifyAll needs
                                    // that monitor, hence the synchronized block.
                                    request.onShutdown.get();
                                    glThread.quit();
                                    synchronized (request.lock) {
                                        request.lock.notifyAll();
                                    }
                                }
                            } else {
                                glThread.resizeSurface(glThread.surfaceWidth, glThread.surfaceHeight);
                            }
                        } else {
                            glThread.drawFrame();
                        }
                    } else {
                        glThread.initGl();
                    }
                } catch (Exception e) {
                    // An exception in any step is logged, releaseGl() is called, and the message
                    // still counts as handled.
                    Log.e("AssSurfaceGlThread", "GL thread error", e);
                    glThread.releaseGl();
                }

                return true;
            }
            case 1 -> {
                AssRenderThread thread = (AssRenderThread) owner;
                Objects.requireNonNull(msg);
                // msg.what 1 serves the pending frame request, 2 shuts down the same way as type
                // 0, and other codes do nothing.
                int what = msg.what;
                if (what != 1) {
                    if (what == 2) {
                        Object obj = msg.obj;
                        Objects.requireNonNull(obj);
                        ShutdownRequest request = (ShutdownRequest) obj;
                        request.onShutdown.get();
                        thread.quit();
                        synchronized (request.lock) {
                            request.lock.notifyAll();
                        }
                    }
                } else {
                    // getAndSet(null) takes the pending request and clears it in one step; null
                    // means nothing is pending and the message does nothing.
                    FrameRequest request = (FrameRequest) thread.pendingFrame.getAndSet(null);
                    if (request != null) {
                        long requestTime = request.requestTime;
                        long positionUs = request.positionUs;
                        long durationUs = request.durationUs;
                        thread.lastRequestTime = requestTime;
                        System.nanoTime();
                        AssRender renderer = thread.session.assRender;
                        // Without an AssRender the taken request is dropped.
                        if (renderer != null) {
                            Lock renderLock = renderer.lock;
                            // renderTarget is read under the renderer's lock, and the lock is
                            // released before any slot work.
                            renderLock.lock();

                            boolean hasTarget;
                            try {
                                hasTarget = renderer.renderTarget != null;
                            } finally {
                                renderLock.unlock();
                            }

                            // With no target, output is only blanked, once per generation change,
                            // while a bitmap is showing.
                            if (!hasTarget) {
                                long generation = ((Number) thread.generation.get()).longValue();
                                // After a generation change, blank the first slot that is not on screen.
                                if (thread.bitmapActive && thread.lastGeneration != generation) {
                                    // lastGeneration is updated first, so this blanking runs once
                                    // for each new generation.
                                    thread.lastGeneration = generation;
                                    for (AtlasSlot slot : (AtlasSlot[]) ((AtlasSlotPool) thread.slotPool.get()).slots) {
                                        // The slot on screen (activeSlotIndex) is skipped; the
                                        // first other slot gets an empty bitmap, the request's
                                        // timing and the current generation, is submitted, and the
                                        // loop ends.
                                        if (slot.index != ((Number) thread.activeSlotIndex.get()).intValue()) {
                                            slot.frame = new SubtitleBitmap(0);
                                            // The draw counter is incremented before assignment,
                                            // so each rewritten slot gets a larger sequence than
                                            // any before it.
                                            slot.drawSeq = thread.bitmapDrawSeq += 1L;
                                            slot.requestTime = request.requestTime;
                                            slot.positionUs = request.positionUs;
                                            slot.durationUs = request.durationUs;
                                            slot.sequence = request.sequence;
                                            slot.generation = generation;
                                            thread.output.submit(slot);
                                            return true;
                                        }
                                    }

                                    // Reached only when every slot matches activeSlotIndex, e.g. a
                                    // one-slot pool whose slot is on screen.
                                    throw new NoSuchElementException("Array contains no element matching the predicate.");
                                }
                            } else {
                                // Reset so a later pass without a target blanks again, as long as
                                // the generation is not Long.MIN_VALUE.
                                thread.lastGeneration = Long.MIN_VALUE;
                                AtlasSlotPool pool = (AtlasSlotPool) thread.slotPool.get();
                                long generation = ((Number) thread.generation.get()).longValue();
                                FrameScheduler scheduler = thread.scheduler;
                                // A new FrameScheduler replaces the old one when missing or after
                                // a generation change, dropping everything the old one held, and
                                // warmupCount restarts at 0.
                                if (scheduler == null || thread.schedulerGeneration != generation) {
                                    thread.schedulerGeneration = generation;
                                    thread.warmupCount = 0;
                                    // The scheduler gets the pool's slot count, the prefetch flag,
                                    // a SlotRenderFunction bound to this thread and pool, and the
                                    // shared generation and active-slot references.
                                    scheduler = new FrameScheduler(((AtlasSlot[]) pool.slots).length, thread.prefetchEnabled, new SlotRenderFunction(thread, pool), thread.generation, thread.activeSlotIndex);
                                    thread.scheduler = scheduler;
                                }

                                // Only requests with a set duration feed interval history,
                                // prediction and prefetch.
                                boolean timed = durationUs != PlayerEngine.TIME_UNSET;
                                NoFrameDecision none = NoFrameDecision.INSTANCE;
                                // Keep a ring of the last eight request intervals.
                                if (timed) {
                                    long lastPositionUs = scheduler.lastPositionUs;
                                    scheduler.lastPositionUs = positionUs;
                                    // Long.MIN_VALUE means no previous timed position, so only the
                                    // current one is stored.
                                    if (lastPositionUs != Long.MIN_VALUE) {
                                        long intervalUs = positionUs - lastPositionUs;
                                        // Only forward steps up to 250000 us are kept; a step
                                        // back, a repeat of the same position or a larger jump
                                        // clears the history. E.g. 1000000 then 1040000 stores
                                        // 40000, and writeIndex 7 wraps to 0.
                                        if (intervalUs > 0L && intervalUs <= 250000L) {
                                            long[] intervals = scheduler.intervals;
                                            int writeIndex = scheduler.writeIndex;
                                            intervals[writeIndex] = intervalUs;
                                            scheduler.writeIndex = (writeIndex + 1) % 8;
                                            int count = scheduler.intervalCount;
                                            // intervalCount stops at 8, the ring size.
                                            if (count < 8) {
                                                count++;
                                                scheduler.intervalCount = count;
                                            }
                                        } else {
                                            scheduler.intervalCount = 0;
                                            scheduler.writeIndex = 0;
                                        }
                                    }
                                }

                                // floorDiv rounds down, so -1500 us gives -2 ms instead of -1.
                                long positionMs = Math.floorDiv(positionUs, 1000L);
                                long predictedUs = scheduler.predictedPositionUs;
                                FrameDecision decision;
                                // The labeled block ends with one decision: reuse a prediction,
                                // use a new render, keep the current frame, or none.
                                decide:
                                {
                                    if (predictedUs != Long.MIN_VALUE) {
                                        long predictedMs = Math.floorDiv(predictedUs, 1000L);
                                        // A prediction counts only under the same generation and
                                        // for the same millisecond, e.g. predicted 1040400 us and
                                        // requested 1040900 us both give 1040 ms.
                                        boolean predictionValid = ((Number) scheduler.generation.get()).longValue() == scheduler.predictedGeneration && positionMs == predictedMs;
                                        int predictedSlot;
                                        // reuseCurrent means the prediction saw no change, so the
                                        // current slot serves; otherwise the slot the prediction
                                        // prefilled does.
                                        if (scheduler.reuseCurrent) {
                                            predictedSlot = scheduler.currentSlot;
                                        } else {
                                            predictedSlot = scheduler.predictedSlot;
                                        }

                                        SubtitleBitmap currentFrame = scheduler.currentFrame;
                                        // Cleared before the check, so each prediction is tested
                                        // against one request only, hit or miss.
                                        scheduler.predictedPositionUs = Long.MIN_VALUE;
                                        // A hit reuses the frame already in the slot with updated
                                        // false, so its frame and draw sequence stay as the
                                        // prediction left them.
                                        if (predictionValid && predictedSlot >= 0 && currentFrame != null) {
                                            scheduler.predictionHits += 1L;
                                            scheduler.shownSlot = predictedSlot;
                                            decision = new SlotDecision(predictedSlot, currentFrame, false);
                                            break decide;
                                        }

                                        scheduler.predictionMisses += 1L;
                                    }

                                    // No usable prediction: render now into a free slot; when
                                    // nextFreeSlot returns null the decision is none.
                                    Integer freeSlot = scheduler.nextFreeSlot();
                                    if (freeSlot != null) {
                                        int slotIndex = freeSlot;
                                        // renderFn gets the position in ms and the slot index; a
                                        // null frame gives no decision.
                                        SubtitleBitmap frame = (SubtitleBitmap) scheduler.renderFn.apply(positionMs, freeSlot);
                                        if (frame == null) {
                                            decision = none;
                                        } else if (frame.changed != 0) {
                                            scheduler.currentSlot = slotIndex;
                                            scheduler.currentFrame = frame;
                                            scheduler.shownSlot = slotIndex;
                                            decision = new SlotDecision(slotIndex, frame, true);
                                        } else {
                                            SubtitleBitmap currentFrame;
                                            // An unchanged but non-blank frame still replaces a
                                            // blank current frame, counted in blankSwitches, so
                                            // non-blank output is not held behind a blank one.
                                            if (!frame.blank && (currentFrame = scheduler.currentFrame) != null && currentFrame.blank) {
                                                scheduler.blankSwitches += 1L;
                                                scheduler.currentSlot = slotIndex;
                                                scheduler.currentFrame = frame;
                                                scheduler.shownSlot = slotIndex;
                                                decision = new SlotDecision(slotIndex, frame, true);
                                            } else {
                                                // Otherwise the current slot is shown again without
                                                // rewriting; with no current frame yet there is
                                                // nothing to show.
                                                int currentSlot = scheduler.currentSlot;
                                                SubtitleBitmap shown = scheduler.currentFrame;
                                                if (shown != null && currentSlot >= 0) {
                                                    scheduler.shownSlot = currentSlot;
                                                    decision = new SlotDecision(currentSlot, shown, false);
                                                } else {
                                                    decision = none;
                                                }
                                            }
                                        }
                                    } else {
                                        decision = none;
                                    }
                                }

                                // If the generation moved during rendering, the result is dropped,
                                // counted in staleFrames, and schedulerGeneration is set to
                                // Long.MIN_VALUE so the next request rebuilds the scheduler.
                                if (decision instanceof SlotDecision) {
                                    if (((Number) thread.generation.get()).longValue() != generation) {
                                        thread.staleFrames += 1L;
                                        thread.schedulerGeneration = Long.MIN_VALUE;
                                        return true;
                                    }

                                    AtlasSlot[] slots = (AtlasSlot[]) pool.slots;
                                    SlotDecision slotDecision = (SlotDecision) decision;
                                    AtlasSlot slot = slots[slotDecision.slot];
                                    // Only updated decisions replace the slot's frame and take a
                                    // new draw sequence; reused slots keep theirs but still get
                                    // the new timing and generation.
                                    if (slotDecision.updated) {
                                        SubtitleBitmap frame = slotDecision.frame;
                                        Objects.requireNonNull(slot);
                                        Objects.requireNonNull(frame);
                                        slot.frame = frame;
                                        slot.drawSeq = thread.bitmapDrawSeq += 1L;
                                    }

                                    slot.requestTime = requestTime;
                                    slot.positionUs = positionUs;
                                    slot.durationUs = durationUs;
                                    slot.sequence = request.sequence;
                                    slot.generation = generation;
                                    thread.output.submit(slot);
                                    // Set once a slot has been submitted, which enables the
                                    // blanking path when the target goes away.
                                    thread.bitmapActive = true;
                                } else if (!decision.equals(none)) {
                                    throw new UnexpectedBranchException();
                                }

                                // Prediction and prefetch run only if the generation is still the
                                // one this request was served under.
                                if (((Number) thread.generation.get()).longValue() == generation) {
                                    // A newer request waiting in pendingFrame makes prediction
                                    // skip this round.
                                    boolean pending = thread.pendingFrame.get() != null;
                                    TaggedValue prediction;
                                    // Predict the next frame from the median request interval.
                                    if (scheduler.prefetchEnabled) {
                                        // Prediction needs a timed request, nothing pending and at
                                        // least 4 intervals; a failed condition or a missing free
                                        // slot is counted in skippedPredictions.
                                        if (timed && !pending && scheduler.intervalCount >= 4) {
                                            Integer freeSlot = scheduler.nextFreeSlot();
                                            if (freeSlot != null) {
                                                int slotIndex = freeSlot;
                                                long currentGeneration = ((Number) scheduler.generation.get()).longValue();
                                                long[] intervals = scheduler.intervals;
                                                int count = scheduler.intervalCount;
                                                // The first intervalCount entries are exactly the
                                                // valid ones, because writeIndex and intervalCount
                                                // reset together and grow together until the ring
                                                // fills; sorting a copy leaves the ring's order
                                                // intact.
                                                Bounds.checkRange(count, intervals.length);
                                                long[] sorted = Arrays.copyOfRange(intervals, 0, count);
                                                if (sorted.length > 1) {
                                                    Arrays.sort(sorted);
                                                }

                                                // Takes the upper median: sorted 40000, 40000,
                                                // 41000, 42000 gives index 2 and 41000, so position
                                                // 1000000 predicts 1041000.
                                                long nextUs = positionUs + sorted[scheduler.intervalCount / 2];
                                                SubtitleBitmap frame = (SubtitleBitmap) scheduler.renderFn.apply(Math.floorDiv(nextUs, 1000L), freeSlot);
                                                if (frame == null) {
                                                    scheduler.skippedPredictions += 1L;
                                                    prediction = null;
                                                } else {
                                                    // Both fields are set for any non-null frame, so the
                                                    // next request is checked against this prediction
                                                    // even when no slot was prefilled.
                                                    scheduler.predictedGeneration = currentGeneration;
                                                    scheduler.predictedPositionUs = nextUs;
                                                    // A changed frame prefills the free slot as the new
                                                    // current frame, which a matching next request then
                                                    // shows.
                                                    if (frame.changed != 0) {
                                                        scheduler.currentSlot = slotIndex;
                                                        scheduler.currentFrame = frame;
                                                        scheduler.reuseCurrent = false;
                                                        scheduler.predictedSlot = slotIndex;
                                                        prediction = new TaggedValue(slotIndex, 5, frame);
                                                    } else {
                                                        SubtitleBitmap currentFrame;
                                                        if (!frame.blank && (currentFrame = scheduler.currentFrame) != null && currentFrame.blank) {
                                                            scheduler.blankSwitches += 1L;
                                                            scheduler.currentSlot = slotIndex;
                                                            scheduler.currentFrame = frame;
                                                            scheduler.reuseCurrent = false;
                                                            scheduler.predictedSlot = slotIndex;
                                                            prediction = new TaggedValue(slotIndex, 5, frame);
                                                        } else {
                                                            // No change: a hit reuses the current slot, and
                                                            // predictedSlot -1 marks that no slot was filled.
                                                            scheduler.reuseCurrent = true;
                                                            scheduler.predictedSlot = -1;
                                                            prediction = null;
                                                        }
                                                    }
                                                }
                                            } else {
                                                scheduler.skippedPredictions += 1L;
                                                prediction = null;
                                            }
                                        } else {
                                            scheduler.skippedPredictions += 1L;
                                            prediction = null;
                                        }
                                    } else {
                                        prediction = null;
                                    }

                                    // The prefill writes the slot's frame and draw sequence but
                                    // does not submit it; submission waits for a request that
                                    // matches.
                                    if (prediction != null) {
                                        AtlasSlot slot = ((AtlasSlot[]) pool.slots)[prediction.index];
                                        SubtitleBitmap frame = (SubtitleBitmap) prediction.value;
                                        Objects.requireNonNull(slot);
                                        slot.frame = frame;
                                        slot.drawSeq = thread.bitmapDrawSeq += 1L;
                                    }

                                    // Pre-render the start of the next subtitle event while nothing is pending.
                                    if (thread.prefetchEnabled && (timed && (thread.pendingFrame.get() == null && thread.warmupCount >= 3))) {
                                        long now = System.nanoTime();
                                        // Prefetch runs at most once per 2000000000 ns and only
                                        // once warmupCount has reached 3.
                                        if (now - thread.lastPrefetchNanos >= 2000000000L) {
                                            AssTrack track = thread.session.track;
                                            if (track != null) {
                                                long nowMs = Math.floorDiv(positionUs, 1000L);
                                                // The search starts 1000 ms past the current
                                                // position, e.g. from 13000 ms at 12000 ms.
                                                long searchFromMs = nowMs + 1000L;
                                                Lock trackLock = track.lock;
                                                trackLock.lock();

                                                // Both values stay -1 unless the track is unreleased
                                                // with a non-zero handle; native calls run under the
                                                // track lock.
                                                long nextChangeMs = -1L;
                                                long nextStartMs = -1L;
                                                try {
                                                    if (!track.released) {
                                                        long handle = track.handle;
                                                        if (handle != 0L) {
                                                            nextStartMs = AssTrack.nativeAssTrackNextEventStart(handle, searchFromMs);
                                                        }
                                                    }
                                                } finally {
                                                    trackLock.unlock();
                                                }

                                                // Only a start not prefetched last time and at most
                                                // 15000 ms ahead qualifies; at 12000 ms a start at
                                                // 30000 ms is ignored.
                                                if (nextStartMs >= 0L && nextStartMs != thread.lastPrefetchEventMs && nextStartMs <= 15000L + nowMs) {
                                                    Lock changeLock = track.lock;
                                                    changeLock.lock();
                                                    try {
                                                        if (!track.released) {
                                                            long handle = track.handle;
                                                            if (handle != 0L) {
                                                                nextChangeMs = AssTrack.nativeAssTrackNextEventChange(handle, nowMs);
                                                            }
                                                        }
                                                    } finally {
                                                        changeLock.unlock();
                                                    }

                                                    // Prefetch when no change is found, the next change
                                                    // is not before the start, or it lies at least the
                                                    // clamped renderDurationMs*5/4 plus 150 ms away.
                                                    // E.g. 400 gives 500 before Ranges.clamp with 250
                                                    // and 1500, then 650.
                                                    if (0L > nextChangeMs || nextChangeMs >= nextStartMs || nextChangeMs
                                                            - nowMs >= Ranges.clamp(thread.renderDurationMs * 5L / 4L, 250L, 1500L) + 150L) {
                                                        // Recorded before rendering, so the same start is
                                                        // not tried again and the 2 s spacing holds even if
                                                        // the render yields nothing.
                                                        thread.lastPrefetchEventMs = nextStartMs;
                                                        thread.lastPrefetchNanos = now;
                                                        long eventUs = nextStartMs * 1000L;
                                                        // Any pending prediction is dropped, since prefetch
                                                        // may take the free slot and replace the current
                                                        // frame.
                                                        scheduler.predictedPositionUs = Long.MIN_VALUE;
                                                        Integer freeSlot = scheduler.nextFreeSlot();
                                                        TaggedValue prefetched;
                                                        if (freeSlot != null) {
                                                            int slotIndex = freeSlot;
                                                            SubtitleBitmap frame = (SubtitleBitmap) scheduler.renderFn.apply(Math.floorDiv(eventUs, 1000L), freeSlot);
                                                            if (frame != null) {
                                                                // prefetchHits counts every non-null render, even an
                                                                // unchanged one that is not stored.
                                                                scheduler.prefetchHits += 1L;
                                                                if (frame.changed != 0) {
                                                                    scheduler.currentSlot = slotIndex;
                                                                    scheduler.currentFrame = frame;
                                                                    prefetched = new TaggedValue(slotIndex, 5, frame);
                                                                } else {
                                                                    prefetched = null;
                                                                }
                                                            } else {
                                                                prefetched = null;
                                                            }
                                                        } else {
                                                            prefetched = null;
                                                        }

                                                        // As with prediction, the prefetched frame is
                                                        // written into its slot but not submitted.
                                                        if (prefetched != null) {
                                                            AtlasSlot slot = ((AtlasSlot[]) pool.slots)[prefetched.index];
                                                            SubtitleBitmap frame = (SubtitleBitmap) prefetched.value;
                                                            Objects.requireNonNull(slot);
                                                            slot.frame = frame;
                                                            slot.drawSeq = thread.bitmapDrawSeq += 1L;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                return true;
            }
            case 2 -> {
                ListenerRegistry registry = (ListenerRegistry) owner;
                FlushCallback callback = registry.flushCallback;
                // The loop walks a CopyOnWriteArraySet snapshot, so listeners added or removed
                // meanwhile do not disturb it.
                for (ListenerEntry entry : (CopyOnWriteArraySet<ListenerEntry>) registry.listeners) {
                    // Released entries and ones with nothing queued are skipped; the builder is
                    // swapped and needsFlush cleared before the callback, so flags added during it
                    // go to the new builder.
                    if (!entry.released && entry.needsFlush) {
                        Flags flags = entry.flagsBuilder.build();
                        entry.flagsBuilder = new FlagsBuilder();
                        entry.needsFlush = false;
                        callback.onFlush(entry.listener, flags);
                    }
                    HandlerWrapper wrapper = registry.handler;
                    // Checked after each entry: once a what-1 message is queued the loop stops,
                    // and later entries keep their flags pending.
                    if (wrapper.handler.hasMessages(1)) break;
                }
            }
            default -> {
                MessageCallbacks callbacks = (MessageCallbacks) owner;
                // Codes 1 to 4 run one callback each and report handled; any other code returns
                // false, so Handler treats the message as unhandled.
                switch (msg.what) {
                    case 1 -> {
                        callbacks.firstCallback.invoke();
                        return true;
                    }
                    case 2 -> {
                        callbacks.secondCallback.invoke();
                        return true;
                    }
                    case 3 -> {
                        callbacks.thirdCallback.invoke();
                        return true;
                    }
                    case 4 -> {
                        callbacks.fourthCallback.invoke();
                        return true;
                    }
                }

                return false;
            }
        }

        // Reached by type 2; types 0 and 1 also return true on every normal exit.
        return true;
    }
}
