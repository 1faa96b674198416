/*
 * Tests, under Robolectric, the path from an ASS script to submitted subtitle frames: a dispatcher
 * that creates and feeds tracks, a render thread, its frame scheduler's prediction and prefetch,
 * atlas sizing, the GL thread and a listener registry. Render threads are driven by posting a
 * request and then idling their looper, so each render call has finished before the next
 * assertion. The submitted list also stands for the screen, because the render thread is told that
 * the last submitted slot's index is the one showing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;

import com.sellafen.libass.Ass;
import com.sellafen.libass.AssRender;
import com.sellafen.libass.AssTrack;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubtitleRenderTest {
    /**
     * Two events: Hello from 1 s to 3 s and Later from 10 s to 12 s. Positions in these tests are
     * microseconds, so 1_500_000 falls inside Hello and 4_000_000 falls between the two events.
     */
    private static final String SCRIPT = "[Script Info]\nScriptType: v4.00+\n[Events]\n"
            + "Format: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n"
            + "Dialogue: 0,0:00:01.00,0:00:03.00,Default,,0,0,0,,Hello\n"
            + "Dialogue: 0,0:00:10.00,0:00:12.00,Default,,0,0,0,,Later\n";

    /**
     * Holds the slots handed to the submit callback, in order. It starts empty for each test
     * because JUnit builds a new instance for every test method.
     */
    private final List<AtlasSlot> submitted = new ArrayList<>();
    /**
     * Read with get, it stays 0 and every frame's generation matches. Read with incrementAndGet,
     * as in the stale-frame test, it gives a new value on each read.
     */
    private final AtomicLong generation = new AtomicLong();

    /**
     * Builds a track from the result of an AssCall with argument 0, then feeds it the whole script
     * as UTF-8 bytes.
     */
    private static AssTrack track(String script) throws Exception {
        Ass ass = new Ass();
        AssTrack track = (AssTrack) ass.call(new AssCall(ass, 0));
        byte[] bytes = script.getBytes(StandardCharsets.UTF_8);
        track.feed(bytes, 0, bytes.length);
        return track;
    }

    private static AtlasSlotPool pool(int count) {
        AtlasSlotPool pool = new AtlasSlotPool();
        pool.slots = new AtlasSlot[count];
        for (int i = 0; i < count; i++) {
            // Each slot gets index i, so the assertions tell slots apart by index.
            pool.slots[i] = new AtlasSlot(i, ByteBuffer.allocateDirect(16), ByteBuffer.allocateDirect(16), new SubtitleBitmap(0));
        }
        return pool;
    }

    /** A render thread whose submitted slots are recorded; the last one submitted is the one on screen. */
    private AssRenderThread renderThread(RenderHost host, AtlasSlotPool pool, ValueSupplier generationSupplier) {
        // The third supplier reports the index of the last submitted slot, or -1 before anything
        // has been submitted. submitted::add receives each slot the thread submits.
        return new AssRenderThread(host, () -> pool, generationSupplier,
                () -> submitted.isEmpty() ? -1 : submitted.get(submitted.size() - 1).index, submitted::add, true);
    }

    private static void render(AssRenderThread thread, long positionUs) {
        // Requests a frame at positionUs with a 41_708 µs interval, about 24 frames a second.
        // Idling the thread's looper afterwards makes the render finish before the caller asserts.
        thread.request(new FrameRequest(0, positionUs, 41_708, positionUs));
        shadowOf(thread.getLooper()).idle();
    }

    private static RenderHost host(AssTrack track) {
        RenderHost host = new RenderHost();
        host.track = track;
        host.assRender = new AssRender();
        // The render target is a plain object here. The blank-frame test sets it to null.
        host.assRender.renderTarget = new Object();
        return host;
    }

    @Test
    public void aTrackIsCreatedAndFedFromItsFormat() {
        AssHandler handler = new AssHandler();
        ChannelDispatcher factory = new ChannelDispatcher(handler);
        // The script bytes are passed as initialization data, so the track for id 3 starts with
        // both script events and one generation bump. Feeding a sample afterwards adds a third
        // event.
        TrackFormat format = new TrackFormat("3", "text/x-ssa", null, List.of(SCRIPT.getBytes(StandardCharsets.UTF_8)));
        assertTrue(factory.supportsFormat(format));
        AssTrackParser parser = (AssTrackParser) factory.create(format);
        AssTrack track = handler.tracks.get("3");
        assertSame(track, parser.track);
        assertEquals(2, track.eventCount());
        assertEquals(1, handler.generation.get());
        byte[] sample = "Dialogue: 0,0:00:20.00,0:00:21.00,Default,,0,0,0,,More".getBytes(StandardCharsets.UTF_8);
        parser.parse(sample, 0, sample.length);
        assertEquals(3, track.eventCount());

        // With a Matroska container, the factory returns a DelegateParser, and the track for id 4
        // starts empty.
        TrackFormat matroska = new TrackFormat("4", "text/x-ssa", "video/x-matroska", List.of());
        assertTrue(factory.create(matroska) instanceof DelegateParser);
        assertEquals(0, handler.tracks.get("4").eventCount());
    }

    @Test
    public void framesAreRenderedReusedAndBlankWhenNothingShows() throws Exception {
        AssTrack track = track(SCRIPT);
        AssRenderThread thread = renderThread(host(track), pool(3), generation::get);
        // At 0.5 s no event shows, so the first submit is blank. At 1.5 s Hello gives a non-blank
        // frame. At 1.6 s the same slot is submitted again with the same drawSeq; only its
        // position moves to 1_600_000.
        render(thread, 500_000);
        assertEquals(1, submitted.size());
        assertTrue(submitted.get(0).frame.blank);
        render(thread, 1_500_000);
        assertEquals(2, submitted.size());
        assertFalse(submitted.get(1).frame.blank);
        long drawSeq = submitted.get(1).drawSeq;
        render(thread, 1_600_000);
        assertEquals(3, submitted.size());
        assertSame(submitted.get(1), submitted.get(2));
        assertEquals(drawSeq, submitted.get(2).drawSeq);
        assertEquals(1_600_000, submitted.get(2).positionUs);

        // With no render target, the frame comes out blank and in a different slot. A second blank
        // request at 1.8 s adds no submit while that blank frame is the last one submitted.
        thread.session.assRender.renderTarget = null;
        render(thread, 1_700_000);
        assertEquals(4, submitted.size());
        assertTrue(submitted.get(3).frame.blank);
        assertFalse(submitted.get(3).index == submitted.get(2).index);
        render(thread, 1_800_000);
        assertEquals(4, submitted.size());
    }

    @Test
    public void theNextFrameIsPredictedFromTheMedianInterval() throws Exception {
        AssRenderThread thread = renderThread(host(track(SCRIPT)), pool(3), generation::get);
        // Steps of 41_708 from 1_000_000 to 1_208_540 give six requests and five intervals. The
        // predicted next position is 1_208_540 + 41_708 = 1_250_248.
        for (long position = 1_000_000; position <= 1_208_540; position += 41_708) {
            render(thread, position);
        }
        FrameScheduler scheduler = thread.scheduler;
        assertEquals(5, scheduler.intervalCount);
        assertEquals(1, scheduler.predictionHits);
        assertEquals(1_250_248, scheduler.predictedPositionUs);
        // Requesting exactly the predicted position counts a second hit. 1_300_000 is off the
        // prediction and counts a miss, and a jump to 5 s clears the collected intervals.
        render(thread, 1_250_248);
        assertEquals(2, scheduler.predictionHits);
        render(thread, 1_300_000);
        assertEquals(1, scheduler.predictionMisses);
        render(thread, 5_000_000);
        assertEquals(0, scheduler.intervalCount);
    }

    @Test
    public void aFrameRenderedUnderAnOldGenerationIsDropped() throws Exception {
        // incrementAndGet returns a different generation on every read, so no two reads agree. The
        // frame is therefore expected to be counted stale, not submitted, and the scheduler
        // generation reset to Long.MIN_VALUE.
        AssRenderThread thread = renderThread(host(track(SCRIPT)), pool(3), generation::incrementAndGet);
        render(thread, 1_500_000);
        assertTrue(submitted.isEmpty());
        assertEquals(1, thread.staleFrames);
        assertEquals(Long.MIN_VALUE, thread.schedulerGeneration);
    }

    @Test
    public void theNextEventIsPrefetchedAfterWarmup() throws Exception {
        AssRenderThread thread = renderThread(host(track(SCRIPT)), pool(3), generation::get);
        // Four requests from 4_000_000 to 4_125_124 fall between the two events. After them, the
        // thread has prefetched the next event, Later at 10_000 ms, has one prefetch hit and has
        // no outstanding prediction.
        for (long position = 4_000_000; position <= 4_125_124; position += 41_708) {
            render(thread, position);
        }
        assertEquals(10_000, thread.lastPrefetchEventMs);
        assertEquals(1, thread.scheduler.prefetchHits);
        assertEquals(Long.MIN_VALUE, thread.scheduler.predictedPositionUs);
    }

    @Test
    public void theAtlasIsSizedOnceAndItsSlotPoolBuiltOnce() throws Exception {
        RenderHost renderHost = host(track(SCRIPT));
        SurfaceAtlasRenderer large = new SurfaceAtlasRenderer(new Surface(new SurfaceTexture(false)), 4096, 3, renderHost, false, 0f);
        // A rate of 0f gives a 16_666_666 ns frame interval, a sixtieth of a second; with 120f
        // below, the interval halves to 8_333_333 ns.
        assertEquals(16_666_666, large.renderer.frameIntervalNs);
        assertEquals(new AtlasDims(4096, 4096), large.resolveAtlasDims(10_000));
        assertEquals(new AtlasDims(4096, 4096), large.resolveAtlasDims(3000));
        assertEquals(0, large.readyLatch.getCount());
        SurfaceAtlasRenderer quirky = new SurfaceAtlasRenderer(new Surface(new SurfaceTexture(false)), 2048, 2, renderHost, true, 120f);
        assertEquals(8_333_333, quirky.renderer.frameIntervalNs);
        assertEquals(new AtlasDims(2048, 4096), quirky.resolveAtlasDims(3000));
        // The pool holds the constructor's slot count of 2. Each slot's image buffer is 2048 *
        // 4096 = 8_388_608 bytes, one byte per atlas pixel, and a second acquireSlots call returns
        // the same pool.
        AtlasSlotPool pool = (AtlasSlotPool) new ActionCallable(0, quirky, SurfaceAtlasRenderer.class, "acquireSlots", "", 0, 0, 1).get();
        assertEquals(2, pool.slots.length);
        assertEquals(2048 * 4096, pool.slots[1].image.capacity());
        assertSame(pool, new ActionCallable(0, quirky, SurfaceAtlasRenderer.class, "acquireSlots", "", 0, 0, 1).get());
        // Setting margins on the host's AssRender raises the renderer state generation by exactly
        // one. Once the host has no AssRender, the generation reads -1.
        long generationBefore = SurfaceAtlasRenderer.rendererStateGeneration(quirky);
        renderHost.assRender.setMargins(10, 20, 0, 0);
        assertEquals(generationBefore + 1, SurfaceAtlasRenderer.rendererStateGeneration(quirky));
        renderHost.assRender = null;
        assertEquals(-1L, SurfaceAtlasRenderer.rendererStateGeneration(quirky));
    }

    @Test
    public void submittedSlotsAreDrawnByTheGlThreadUntilItShutsDown() throws Exception {
        SurfaceAtlasRenderer atlas = new SurfaceAtlasRenderer(new Surface(new SurfaceTexture(false)), 1920, 3, host(track(SCRIPT)), false, 60f);
        AssGlThread gl = atlas.renderer.glThread;
        // Idling the GL looper brings the renderer to READY. The frame requested at 1.5 s then
        // goes through the slot manager's render thread and the GL thread, which draws it once.
        shadowOf(gl.getLooper()).idle();
        assertEquals(RenderState.READY, atlas.renderState);
        atlas.slotManager.requestFrame(1_500_000, 41_708);
        shadowOf(atlas.slotManager.renderThread.getLooper()).idle();
        shadowOf(gl.getLooper()).idle();
        assertEquals(1, gl.framesDrawn);
        assertTrue(atlas.lastFrameIndex >= 0);
        // release ends the GL thread. join waits up to one second before the test checks that the
        // thread is no longer alive.
        atlas.renderer.release();
        gl.join(1000);
        assertFalse(gl.isAlive());
    }

    @Test
    public void listenersHearTheirQueuedEventsOnFlush() {
        List<String> heard = new ArrayList<>();
        // The callback records each listener together with whether flags 3 and 4 are set. b is
        // removed before the flush, so only a hears event 3, and a second flush with nothing
        // queued adds nothing.
        ListenerRegistry registry = new ListenerRegistry(Looper.getMainLooper(),
                (listener, flags) -> heard.add(listener + ":" + flags.contains(3) + flags.contains(4)));
        registry.add("a");
        registry.add("b");
        registry.queueEvent(3);
        registry.remove("b");
        registry.flushEvents();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("a:truefalse"), heard);
        registry.flushEvents();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());
    }
}
