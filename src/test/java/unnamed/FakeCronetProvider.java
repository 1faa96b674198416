/*
 * Provides a test Cronet provider whose builder records only the HTTP/2 and QUIC switches, and
 * whose engine exposes its version and those two switches as public fields. createBuilder wraps a
 * fresh inner Builder, carrying the provider's version, in CronetEngine.Builder; every other
 * option setter returns the builder unchanged, and build copies the version and both flags into a
 * new Engine. The engine can't open connections or make requests, because those methods throw
 * UnsupportedOperationException, and its lifecycle and net-log methods do nothing. Subclasses pass
 * in the name and version the provider reports.
 */
package unnamed;

import android.content.Context;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandlerFactory;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.Executor;

import org.chromium.net.BidirectionalStream;
import org.chromium.net.CronetEngine;
import org.chromium.net.CronetProvider;
import org.chromium.net.ExperimentalBidirectionalStream;
import org.chromium.net.ExperimentalCronetEngine;
import org.chromium.net.ExperimentalUrlRequest;
import org.chromium.net.ICronetEngineBuilder;
import org.chromium.net.UrlRequest;

/**
 * A Cronet provider for the tests, found by Cronet's discovery under the class names it looks
 * for; its engine only reports its version and the options it was built with.
 */
public abstract class FakeCronetProvider extends CronetProvider {
    private final String name;
    private final String version;

    protected FakeCronetProvider(Context context, String name, String version) {
        super(context);
        this.name = name;
        this.version = version;
    }

    /**
     * Each call makes a new inner builder, so options set on one engine builder never reach
     * another.
     */
    @Override
    public CronetEngine.Builder createBuilder() {
        return new CronetEngine.Builder(new Builder(version));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getVersion() {
        return version;
    }

    /**
     * Reports enabled unconditionally, so any filter on enabled providers keeps this one.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }

    public static final class Engine extends ExperimentalCronetEngine {
        public final String version;
        public final boolean http2;
        public final boolean quic;

        /**
         * Builder.build makes engines from the flags it holds at the moment it is called.
         */
        Engine(String version, boolean http2, boolean quic) {
            this.version = version;
            this.http2 = http2;
            this.quic = quic;
        }

        @Override public String getVersionString() { return version; }
        @Override public void shutdown() {}
        @Override public void startNetLogToFile(String fileName, boolean logAll) {}
        @Override public void stopNetLog() {}
        /**
         * Returns an empty metrics delta rather than null.
         */
        @Override public byte[] getGlobalMetricsDeltas() { return new byte[0]; }
        /**
         * The network entry points throw, so a test that reaches them fails at once instead of
         * going on silently.
         */
        @Override public URLConnection openConnection(URL url) { throw new UnsupportedOperationException(); }
        @Override public URLStreamHandlerFactory createURLStreamHandlerFactory() { throw new UnsupportedOperationException(); }
        @Override public ExperimentalUrlRequest.Builder newUrlRequestBuilder(String url, UrlRequest.Callback callback, Executor executor) {
            throw new UnsupportedOperationException();
        }
        @Override public ExperimentalBidirectionalStream.Builder newBidirectionalStreamBuilder(String url,
                BidirectionalStream.Callback callback, Executor executor) {
            throw new UnsupportedOperationException();
        }
    }

    static final class Builder extends ICronetEngineBuilder {
        private final String version;
        /**
         * Both are false until enableHttp2 or enableQuic sets them; the last call wins.
         */
        private boolean http2;
        private boolean quic;

        Builder(String version) {
            this.version = version;
        }

        /**
         * This option and the other no-op setters below are accepted and dropped; none of them
         * reaches the engine.
         */
        @Override public ICronetEngineBuilder addPublicKeyPins(String host, Set<byte[]> pins, boolean subdomains, Date expiration) { return this; }
        @Override public ICronetEngineBuilder addQuicHint(String host, int port, int alternatePort) { return this; }
        @Override public ICronetEngineBuilder enableHttp2(boolean value) { http2 = value; return this; }
        @Override public ICronetEngineBuilder enableHttpCache(int cacheMode, long maxSize) { return this; }
        @Override public ICronetEngineBuilder enablePublicKeyPinningBypassForLocalTrustAnchors(boolean value) { return this; }
        @Override public ICronetEngineBuilder enableQuic(boolean value) { quic = value; return this; }
        @Override public ICronetEngineBuilder enableSdch(boolean value) { return this; }
        @Override public ICronetEngineBuilder setExperimentalOptions(String options) { return this; }
        @Override public ICronetEngineBuilder setLibraryLoader(CronetEngine.Builder.LibraryLoader loader) { return this; }
        @Override public ICronetEngineBuilder setStoragePath(String path) { return this; }
        @Override public ICronetEngineBuilder setUserAgent(String userAgent) { return this; }
        /**
         * A fixed user agent string.
         */
        @Override public String getDefaultUserAgent() { return "test"; }
        @Override public ExperimentalCronetEngine build() { return new Engine(version, http2, quic); }
    }
}
