/*
 * Tests networking and format helpers under Robolectric: building the shared Cronet engine,
 * merging response headers, choosing crypto providers, building key parameters, strict UTF-8
 * coding, collecting a NAL unit, narrowing playlists by stream key, and a data source that reads
 * local files itself and passes other URIs to a network source. The Cronet engine and its
 * "unavailable" flag live in static fields on PlayerCore, so every test starts by clearing them.
 * The rest of the tests share no state. Each builds its objects, drives them through a fixed order
 * of calls and checks the results.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkAndFormatsTest {
    /**
     * Robolectric's application gives the factories and data sources a real Context and cache
     * directory.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test because the engine cache is static; an engine or flag left by one test
     * would change the next test's result.
     */
    @Before
    public void forgetTheEngine() {
        PlayerCore.cronetEngine = null;
        PlayerCore.cronetUnavailable = false;
    }

    /**
     * The factory should build from the provider with the highest version. It should turn on
     * HTTP/2 and QUIC, and a second call should return the cached engine rather than a new one.
     */
    @Test
    public void theNewestEnabledCronetProviderBuildsOneSharedEngine() {
        FakeCronetProvider.Engine engine = (FakeCronetProvider.Engine) CronetEngineFactory.getCronetEngine(app);
        assertEquals("130.0.6723.2", engine.getVersionString());
        assertTrue(engine.http2);
        assertTrue(engine.quic);
        assertSame(engine, CronetEngineFactory.getCronetEngine(app));

        // With the cache empty but the unavailable flag set, the factory returns null instead of
        // trying the providers again.
        PlayerCore.cronetEngine = null;
        PlayerCore.cronetUnavailable = true;
        assertNull(CronetEngineFactory.getCronetEngine(app));
    }

    @Test
    public void headerMapMergesSpellingsInOrder() {
        // Set-Cookie arrives under two spellings with another header between them, to show that
        // values are merged by name regardless of case.
        ResponseHeaders headers = new ResponseHeaders(Arrays.asList(new AbstractMap.SimpleEntry<>("Set-Cookie", "a=1"),
                new AbstractMap.SimpleEntry<>("Content-Type", "video/mp4"), new AbstractMap.SimpleEntry<>("set-cookie", "b=2")));
        Map<?, ?> map = headers.getAsMap();
        // Any spelling finds the merged list, and the values keep their arrival order: a=1 before
        // b=2.
        assertEquals(List.of("a=1", "b=2"), map.get("SET-COOKIE"));
        // The key set is sorted and keeps the first spelling seen, so "set-cookie" adds no key of
        // its own.
        assertEquals("[Content-Type, Set-Cookie]", map.keySet().toString());
        // The merged map is built once and reused on later calls.
        assertSame(map, headers.getAsMap());
        // The merged value lists are read-only, so callers can't change the shared map.
        assertThrows(UnsupportedOperationException.class, () -> ((List<String>) map.get("set-cookie")).add("c=3"));
        // The raw list keeps all three entries unmerged, next to the merged map.
        assertEquals(3, headers.getAsList().size());
    }

    @Test
    public void cryptoProvidersAreChosenByPolicy() throws Exception {
        // The same int is passed to the backend and to the fallback. Kind 0 resolves a Cipher
        // transformation and kind 1 a Mac algorithm.
        assertTrue(new ProviderFallback(new ProviderCipherBackend(0), 0).resolveWithProviders("AES/GCM/NoPadding") instanceof Cipher);
        assertTrue(new ProviderFallback(new ProviderCipherBackend(1), 1).resolveWithProviders("HmacSHA256") instanceof javax.crypto.Mac);
        // When no provider can supply the algorithm, the error carries this fixed message.
        GeneralSecurityException none = assertThrows(GeneralSecurityException.class,
                () -> new ProviderFallback(new ProviderCipherBackend(2), 2).resolveWithProviders("NoSuchDigest"));
        assertEquals("No good Provider found.", none.getMessage());
        // A backend kind that differs from the fallback's kind also fails for an unknown
        // algorithm.
        assertThrows(GeneralSecurityException.class,
                () -> new ProviderFallback(new ProviderCipherBackend(0), 1).resolveWithProviders("NoSuchCipher"));
    }

    @Test
    public void keyParametersNeedASizeAndAVariant() throws Exception {
        // Kind 3 builds AES key parameters. Building fails until a key size and then a variant are
        // set, and the checks run in that order.
        ChannelDispatcher aes = new ChannelDispatcher(3);
        assertEquals("Key size is not set", assertThrows(GeneralSecurityException.class, aes::buildAes).getMessage());
        // The key size is checked when it is set, not when building, so 24 is refused at once.
        assertEquals("Invalid key size 24; only 16-byte and 32-byte AES keys are supported",
                assertThrows(InvalidAlgorithmParameterException.class, () -> aes.setKeySizeBytes(24)).getMessage());
        aes.setKeySizeBytes(32);
        assertEquals("Variant is not set", assertThrows(GeneralSecurityException.class, aes::buildAes).getMessage());
        // The variant is held in the public secondary field; once it is set, build succeeds.
        aes.secondary = AesKeyVariant.TINK;
        assertEquals(new AesKeyParameters(32, AesKeyVariant.TINK), aes.buildAes());

        // Kind 4 builds AES-SIV parameters, with its own sizes: 16 is refused and 64 is accepted.
        ChannelDispatcher siv = new ChannelDispatcher(4);
        assertThrows(InvalidAlgorithmParameterException.class, () -> siv.setKeySizeBytes(16));
        siv.setKeySizeBytes(64);
        siv.secondary = AesSivVariant.NO_PREFIX;
        assertEquals(64, siv.buildAesSiv().getKeySizeBytes());

        // Only the TINK variant requires a key ID.
        XChaCha20Poly1305Parameters tink = new XChaCha20Poly1305Parameters(Variant.TINK);
        assertTrue(tink.hasIdRequirement());
        assertFalse(new XChaCha20Poly1305Parameters(Variant.DEFAULT).hasIdRequirement());
    }

    /**
     * Narrows each int to a byte, so that values above 0x7F can be written as plain literals; for
     * example, 0xC0 is stored as -64.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    @Test
    public void utf8IsDecodedAndEncodedStrictly() throws Exception {
        // Both codec kinds must pass the same checks.
        for (Utf8Codec codec : new Utf8Codec[] {new Utf8Codec(0), new Utf8Codec(1)}) {
            // The text holds one character each of the 1-, 2-, 3- and 4-byte UTF-8 lengths, 10
            // bytes in all.
            byte[] text = "aé€😀".getBytes(StandardCharsets.UTF_8);
            assertEquals("aé€😀", codec.decodeUtf8(text, 0, text.length));
            for (byte[] bad : new byte[][] {bytes(0xC0, 0x80), bytes(0xED, 0xA0, 0x80), bytes(0xF4, 0x90, 0x80, 0x80), bytes(0xE2, 0x82)}) {
                // Each malformed sequence must raise InvalidEncodingException rather than decode
                // to replacement characters.
                assertThrows(InvalidEncodingException.class, () -> codec.decodeUtf8(bad, 0, bad.length));
            }
            byte[] out = new byte[8];
            // "aé€" takes 1 + 2 + 3 = 6 bytes written from offset 1. The return value is the end
            // position, 1 + 6 = 7, not the number of bytes written.
            assertEquals(7, codec.encodeUtf8("aé€", out, 1, 7));
            assertEquals("aé€", new String(out, 1, 6, StandardCharsets.UTF_8));
            // A lone high surrogate is rejected when encoding.
            assertThrows(IllegalSurrogateException.class, () -> codec.encodeUtf8("a\uD800b", new byte[8], 0, 8));
            // "€€€" needs 9 bytes but only 8 fit, so encoding fails with an index error instead of
            // writing a truncated result.
            assertThrows(ArrayIndexOutOfBoundsException.class, () -> codec.encodeUtf8("€€€", new byte[8], 0, 8));
        }
        // Offset 3 plus length 4 reaches index 7 of a 4-byte array; only codec kind 0 is checked
        // for this.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> new Utf8Codec(0).decodeUtf8(new byte[4], 3, 4));
    }

    @Test
    public void oneNalUnitIsCollectedAfterItsStartCode() {
        // The writer waits for unit type 7. Type 6 doesn't start recording, but type 7 does.
        NalWriter nal = new NalWriter(7);
        nal.verify(6);
        assertFalse(nal.recording);
        nal.verify(7);
        assertTrue(nal.recording);
        // The four bytes 1, 2, 3, 4 follow the three-byte prefix 0, 0, 1 already in the buffer, so
        // writePos reaches 3 + 4 = 7.
        nal.write(new byte[] {9, 1, 2, 3, 4}, 1, 5);
        assertEquals(7, nal.writePos);
        // The first rollback drops the last 2 bytes, 7 - 2 = 5, and commits the unit.
        assertTrue(nal.rollback(2));
        assertTrue(nal.committed);
        assertEquals(5, nal.writePos);
        assertEquals(List.of(0, 0, 1, 1, 2), bytesAsList((byte[]) nal.buffer, 5));
        // Once committed, a further rollback is refused.
        assertFalse(nal.rollback(1));
        nal.advance(3);
        assertTrue(nal.recording);
        // After a committed unit, verifying another type throws instead of starting a second unit.
        assertThrows(IllegalStateException.class, () -> nal.verify(10));
    }

    /**
     * Boxes the first count bytes as signed ints, so they can be compared with List.of.
     */
    private static List<Integer> bytesAsList(byte[] bytes, int count) {
        Integer[] out = new Integer[count];
        for (int i = 0; i < count; i++) {
            out[i] = (int) bytes[i];
        }
        return Arrays.asList(out);
    }

    /** A playlist that keeps the keys it was narrowed to. */
    private static final class Playlist implements StreamFilterable {
        /**
         * Holds whatever key list the parser or the narrowing step supplied, so the test can read
         * it back.
         */
        final List<?> keys;

        Playlist(List<?> keys) {
            this.keys = keys;
        }

        /**
         * Returns a new playlist instead of changing this one.
         */
        @Override
        public Object copyWithKeys(List<?> keys) {
            return new Playlist(keys);
        }
    }

    @Test
    public void playlistsAreNarrowedToTheStreamKeys() throws Exception {
        // The inner parser always gives an empty key list, so any keys in the result come from the
        // dispatcher.
        ManifestParser full = (uri, input) -> new Playlist(List.of());
        PlaylistParserFactory parsers = new PlaylistParserFactory() {
            @Override
            public ManifestParser createPlaylistParser() {
                return full;
            }

            @Override
            public ManifestParser createMediaPlaylistParser(MultivariantPlaylistData multivariant, MediaPlaylistData previous) {
                return full;
            }
        };
        // With stream keys v1 and a2, the dispatcher wraps the parser and copies each parsed
        // playlist with those keys.
        ChannelDispatcher filtering = new ChannelDispatcher(parsers, List.of("v1", "a2"), 26, false);
        Playlist narrowed = (Playlist) filtering.createPlaylistParser().parse(Uri.EMPTY, new ByteArrayInputStream(new byte[0]));
        assertEquals(List.of("v1", "a2"), narrowed.keys);
        // With no stream keys, the media-playlist parser's result keeps its empty key list.
        ChannelDispatcher whole = new ChannelDispatcher(parsers, List.of(), 26, false);
        assertEquals(List.of(), ((Playlist) whole.createMediaPlaylistParser(new MultivariantPlaylistData() {}, null)
                .parse(Uri.EMPTY, new ByteArrayInputStream(new byte[0]))).keys);
    }

    @Test
    public void theCombinedSourceReadsLocalFilesAndHandsHttpToTheNetwork() throws Exception {
        // A 3-byte file in the cache directory is the local source.
        File file = new File(app.getCacheDir(), "clip.bin");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        List<Uri> networkOpens = new java.util.ArrayList<>();
        // The network source records each URI it opens. It reports a length of 7 and is always at
        // end of data.
        MediaDataSource network = new MediaDataSource() {
            @Override
            public long open(Uri uri) {
                networkOpens.add(uri);
                return 7;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) {
                return -1;
            }

            @Override
            public void close() {
            }
        };
        NetworkDataSourceFactory factory = () -> network;
        MediaDataSource source = new ChannelDispatcher(app, factory).createDataSource();
        // A file URI is read locally: open returns the file's 3-byte length and the network source
        // is not touched.
        assertEquals(3, source.open(Uri.fromFile(file)));
        byte[] buffer = new byte[8];
        assertEquals(3, source.read(buffer, 0, 8));
        // The source is closed before it is reopened on an http URI.
        source.close();
        assertEquals(7, source.open(Uri.parse("https://cdn.example/a.ts")));
        assertEquals(-1, source.read(buffer, 0, 8));
        // Only the https URI reached the network source.
        assertEquals(List.of(Uri.parse("https://cdn.example/a.ts")), networkOpens);
        // Reading before any open fails with IOException.
        assertThrows(IOException.class, () -> new ChannelDispatcher(app, factory).createDataSource().read(buffer, 0, 1));
    }
}
