/*
 * Tests how the TV renderer factory wires renderers and audio sinks, how audio playback
 * capabilities are probed and cached, and how device decoders are scanned through Robolectric's
 * codec list. It also tests the numbered probe and formatter kinds and the closest-distance
 * comparator. Decoders are added to ShadowMediaCodecList by the decoder helper before each query,
 * and the DoviBridge decoder cache is reset so that its scan sees them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;

import com.sellafen.player.exoplayer.DoviBridge;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.regex.Pattern;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioSystem;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RenderersAndCodecsTest {
    /**
     * Used for the package manager's system features and as the Context for factories and probes.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a decoder entry for the shadow codec list. The varargs are read in pairs as profile
     * and level, so (128, 64, 256, 32) gives two levels and an odd last value would be dropped.
     */
    static MediaCodecInfo decoder(String name, String mime, boolean hardware, int... profileLevelPairs) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        MediaCodecInfo.CodecProfileLevel[] levels = new MediaCodecInfo.CodecProfileLevel[profileLevelPairs.length / 2];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = new MediaCodecInfo.CodecProfileLevel();
            levels[i].profile = profileLevelPairs[2 * i];
            levels[i].level = profileLevelPairs[2 * i + 1];
        }
        return MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(false).setIsHardwareAccelerated(hardware)
                .setIsSoftwareOnly(!hardware)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setIsEncoder(false).setProfileLevels(levels).setColorFormats(new int[] {0x7f420888}).build())
                .build();
    }

    @Test
    public void factoryBuildsTheTvRendererAndTheFallbackSink() {
        // A touchscreen alone doesn't make the device count as a TV.
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.touchscreen", true);
        TvRenderersFactory phone = new TvRenderersFactory(app);
        assertFalse(phone.isTv);
        // Adding the leanback feature makes it count as a TV.
        shadowOf(app.getPackageManager()).setSystemFeature("android.software.leanback", true);
        TvRenderersFactory tv = new TvRenderersFactory(app);
        assertTrue(tv.isTv);

        List<String> log = new ArrayList<>();
        // Captures log messages so that the list of audio renderers can be checked.
        tv.logger = (level, tag, message) -> log.add(message);
        List<Object> renderers = tv.createRenderers(new Handler(), null, null);
        assertEquals(TvVideoRenderer.class, renderers.get(0).getClass());
        assertTrue(((TvVideoRenderer) renderers.get(0)).isTv);
        // The video renderer is built with a joining time of 5000 ms.
        assertEquals(5000L, ((TvVideoRenderer) renderers.get(0)).builder.joiningTimeMs);
        assertEquals(List.of("Audio renderers: MediaCodecAudioRenderer"), log);
        FallbackAudioSink sink = tv.audioSink;
        // The factory's sink is the one given to the audio renderer, not a copy.
        assertSame(sink, ((CodecAudioRenderer) renderers.get(1)).sink);
        // The primary path is a processing sink that writes into a position-tracking sink.
        assertTrue(((ProcessingSink) sink.primary.sink).output instanceof PositionTrackingSink);
        // The factory lambda builds a new sink on each call.
        assertNotSame(sink, new FactoryLambda(tv, app).get());
        // Twelve mixing matrices are kept; the one at index 3 is the 3×3 identity.
        assertEquals(12, tv.mixingMatrices.matrices.size());
        MixingMatrix threeChannels = tv.mixingMatrices.matrices.get(3);
        assertEquals(List.of(1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f), floats(threeChannels.coefficients));
    }

    /**
     * Boxes a float array into a list for comparison with List.of.
     */
    private static List<Float> floats(float[] values) {
        List<Float> list = new ArrayList<>();
        for (float v : values) {
            list.add(v);
        }
        return list;
    }

    @Test
    public void audioCapabilitiesAreProbedOncePerKeyAndCached() {
        AudioAttributes media = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build();
        // Only these two encodings are marked as playable directly with the media attributes;
        // everything else reports no support.
        ShadowAudioSystem.setDirectPlaybackSupport(AudioFormats.buildFormat(13, 48000, 12), media,
                AudioManager.DIRECT_PLAYBACK_BITSTREAM_SUPPORTED);
        ShadowAudioSystem.setDirectPlaybackSupport(AudioFormats.buildFormat(6, 48000, 12), media,
                AudioManager.DIRECT_PLAYBACK_BITSTREAM_SUPPORTED);
        HashMap<Object, Object> cache = new HashMap<>();
        // Kind 0 looks up by Capability; kind 1 looks up by encoding int. Both share the same
        // cache map.
        AudioSupportCache byCapability = new AudioSupportCache(cache, app, 0);
        assertEquals(true, byCapability.format(Capability.ENCODED_48K));
        assertEquals(false, byCapability.format(Capability.ENCODED_192K));
        assertEquals(false, byCapability.format(Capability.ENCODED_SURROUND));
        // SPATIAL can't be probed here; it throws and leaves no cache entry.
        assertThrows(UnsupportedCapabilityException.class, () -> byCapability.format(Capability.SPATIAL));
        assertFalse(cache.containsKey(Capability.SPATIAL));

        AudioSupportCache byEncoding = new AudioSupportCache(cache, app, 1);
        assertEquals(true, byEncoding.format(6));
        assertEquals(false, byEncoding.format(14));
        // Removing support after the first probe doesn't change the answer, because the cached
        // value for 6 is used without probing again.
        ShadowAudioSystem.setDirectPlaybackSupport(AudioFormats.buildFormat(6, 48000, 12), media, 0);
        assertEquals(true, byEncoding.format(6));
        assertEquals(true, cache.get(6));
    }

    @Test
    public void dolbyVisionDecodersAreScannedAndTheirProfilesChecked() {
        ShadowMediaCodecList.addCodec(decoder("c2.dolby.dv.decoder", "video/dolby-vision", true, 128, 64, 256, 32));
        ShadowMediaCodecList.addCodec(decoder("c2.android.avc.decoder", "video/avc", false, 8, 512));
        // Clears the "done" flag on the bridge's decoder cache, so the next probe scans the codec
        // list again and finds the newly added decoder.
        ReflectionHelpers.setField(DoviBridge.nativeDecoders, "done", false);
        // Probe 15 returns only the decoder for the dolby-vision MIME type; the AVC decoder is
        // skipped.
        List<?> decoders = (List<?>) new ProbeSupplier(15).get();
        assertEquals(1, decoders.size());
        DoviOffloadDecoderSupport dv = (DoviOffloadDecoderSupport) decoders.get(0);
        // Formatter 6 lists each profile and level the decoder advertises, in the order they were
        // registered.
        assertEquals("c2.dolby.dv.decoder(video/dolby-vision, profiles=[P7/dvhe.dtb/L7/Uhd30, P8/dvhe.st/L6/Uhd24])",
                new MediaFormatter(6).format(dv));
        // A profile is advertised when the decoder listed it; 256 at level 64 is not, because it
        // was registered only at level 32.
        assertTrue(DoviBridge.advertisesProfile(128, 0));
        assertFalse(DoviBridge.advertisesProfile(256, 64));
        assertEquals(true, new ProbeSupplier(16).get());

        List<?> summaries = MediaCodecQuery.getDolbyVisionDecoders();
        // Formatter 21 shows the profiles as hexadecimal numbers: 128 is 0x80 and 256 is 0x100.
        assertEquals("c2.dolby.dv.decoder video/dolby-vision profiles=0x80,0x100",
                new MediaFormatter(21).format(summaries.get(0)));
    }

    @Test
    public void decoderQueriesSkipSoftwareDecoders() {
        ShadowMediaCodecList.addCodec(decoder("c2.android.av1.decoder", "video/av01", false));
        ShadowMediaCodecList.addCodec(decoder("c2.google.av1.decoder", "video/av01", true));
        ShadowMediaCodecList.addCodec(decoder("OMX.vendor.avc.decoder", "video/avc", true, 16, 512));
        // Whether a decoder is software is decided by its name alone; the first two names count as
        // software and the third does not.
        assertTrue(MediaCodecQuery.isSoftwareDecoder("OMX.google.h264.decoder"));
        assertTrue(MediaCodecQuery.isSoftwareDecoder("c2.vendor.sw.hevc"));
        assertFalse(MediaCodecQuery.isSoftwareDecoder("c2.vendor.hevc.decoder"));
        // For AV1 the query skips the software decoder and returns the hardware one.
        assertEquals("c2.google.av1.decoder", MediaCodecQuery.findDecoder(MediaCodecQuery.query, "video/av01", null, 6).getName());
        assertEquals(true, new ProbeSupplier(23).get());
        assertEquals(true, new ProbeSupplier(24).get());
        assertEquals(true, new ProbeSupplier(25).get());
        // There is no HEVC decoder registered and a width of 0 is invalid, so both queries give
        // null.
        assertNull(MediaCodecQuery.query.getMaxSupportedFrameRate("video/hevc", 1920, 1080));
        assertNull(MediaCodecQuery.query.getMaxSupportedFrameRate("video/avc", 0, 1080));
    }

    @Test
    public void probeKindsAnswerForTheDevice() throws Exception {
        assertEquals(true, new ProbeSupplier(20).get());
        // Probe 21 builds an executor that removes cancelled tasks and lets its core threads time
        // out.
        ScheduledThreadPoolExecutor timeouts = (ScheduledThreadPoolExecutor) new ProbeSupplier(21).get();
        assertTrue(timeouts.getRemoveOnCancelPolicy());
        assertTrue(timeouts.allowsCoreThreadTimeOut());
        // Probe 22 returns the reflected field named extractorOutput.
        assertEquals("extractorOutput", ((Field) new ProbeSupplier(22).get()).getName());
        // These probe kinds all answer false on the Robolectric device.
        for (int kind : new int[] {3, 5, 6, 8, 9, 11}) {
            assertEquals("kind " + kind, false, new ProbeSupplier(kind).get());
        }
        assertEquals(List.of(), new ProbeSupplier(26).get());
    }

    @Test
    public void formatterKindsDescribeTheirValues() {
        assertEquals("v", new MediaFormatter(1).format(new Holder("v")));
        assertEquals("[3, 4]", new MediaFormatter(2).format(new int[] {3, 4}));
        assertEquals("[5]", new MediaFormatter(3).format(new int[] {5}));
        Success done = new Success(1);
        assertSame(done, new MediaFormatter(4).format(done));
        assertNull(new MediaFormatter(4).format(new Result2() {}));
        assertEquals("a=1", new MediaFormatter(5).format(Map.entry("a", 1)));
        // An unknown level is shown as unknown() with its value in hex.
        assertEquals("P7/dvhe.dtb/unknown(0x3)", new MediaFormatter(8).format(new DoviDecoderLevelSupport(128, 3)));
        assertEquals("HLG", new MediaFormatter(9).format(3));
        // Formatter 9 maps known values to names and shows others as unknown with a hex value.
        assertEquals("unknown(0x9)", new MediaFormatter(9).format(9));
        // Formatter 10 names 18 and falls back to the decimal number for other values.
        assertEquals("eac3-joc", new MediaFormatter(10).format(18));
        assertEquals("3", new MediaFormatter(10).format(3));
        java.util.regex.Matcher url = Pattern.compile("\\S+").matcher("https://cdn.example/a");
        url.find();
        // Formatter 13 keeps only the URL's host; a URL without a host shows the fixed "(address)"
        // text.
        assertEquals("cdn.example", new MediaFormatter(13).format(new UrlMatcher(url)));
        java.util.regex.Matcher noHost = Pattern.compile("\\S+").matcher("file:///a");
        noHost.find();
        assertEquals("(address)", new MediaFormatter(13).format(new UrlMatcher(noHost)));
        // Formatter 16 resolves the path to an absolute, normalized form, so "/tmp/../tmp" becomes
        // the same path as "/tmp".
        assertEquals(new FilePath(new File("/tmp").getAbsoluteFile().toPath().normalize().toString()),
                new MediaFormatter(16).format(new File("/tmp/../tmp")));
        assertEquals(true, new MediaFormatter(18).format("GL_OES_x GL_EXT_texture_norm16"));
        assertEquals("0xff", new MediaFormatter(20).format(255));
        // Formatter 22 writes an indented "key = array" line, with bytes shown as signed values.
        assertEquals("  key = [1, -1]", new MediaFormatter(22).format(Map.entry(new TrackKey("key"), new byte[] {1, -1})));
        assertSame(DefaultValue.DEFAULT, new MediaFormatter(23).format(app));
        assertEquals(true, new MediaFormatter(24).format(null));
        // Formatter 25 gives the renderer's simple class name.
        assertEquals("TvVideoRenderer", new MediaFormatter(25).format(new TvVideoRenderer(new VideoRendererBuilder(app), true, null)));
    }

    @Test
    public void candidatesSortByTheirDistanceToTheReference() {
        Candidate reference = new Candidate(10, 100);
        List<Candidate> values = new ArrayList<>(Arrays.asList(new Candidate(7, 0), new Candidate(12, 0)));
        // Kind 1 sorts by distance in value from 10: 12 is 2 away and 7 is 3 away, so 12 comes
        // first.
        values.sort(new ClosestDistanceComparator(reference, 1));
        assertEquals(12f, values.get(0).value, 0);
        List<TimedItem> items = new ArrayList<>(Arrays.asList(new TimedItem(new Candidate(0, 40)), new TimedItem(new Candidate(0, 130))));
        // Kind 0 sorts by distance in timestamp from 100: 130 is 30 away and 40 is 60 away, so 130
        // comes first.
        items.sort(new ClosestDistanceComparator(reference, 0));
        assertEquals(130, items.get(0).candidate.timestamp());
    }
}
