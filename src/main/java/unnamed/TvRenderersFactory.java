/*
 * Renderers factory tuned for TV-like devices. The constructor detects a TV and builds identity
 * mixing matrices for 1 to 12 channels, registered in a MixingAudioProcessor by input channel
 * count. buildAudioSink joins a mixing path with position tracking and a switching sink to a
 * separate passthrough path inside a FallbackAudioSink, which it also stores in audioSink.
 * buildVideoRenderers swaps the first plain CodecVideoRenderer for a TvVideoRenderer, and
 * buildAudioRenderers logs the renderers the base class added. trackSelector, bandwidthMeter and
 * the loggers are read when each sink or renderer is built, so later changes do not reach ones
 * already built.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

public final class TvRenderersFactory extends RenderersFactoryBase {
    public final boolean isTv;
    public TrackSelectorImpl trackSelector;
    public BandwidthMeterImpl bandwidthMeter;
    public EventLogger logger;
    public EventLogger renderLogger;
    public FallbackAudioSink audioSink;
    public final AtomicLong positionUs = new AtomicLong(0);
    public final MixingMatrix[] identityMatrices;
    public final MixingAudioProcessor mixingMatrices;

    public TvRenderersFactory(Context context) {
        super(context);
        Objects.requireNonNull(context);
        PackageManager pm = context.getPackageManager();
        Resources r = context.getResources();
        Configuration c = r.getConfiguration();
        // A TV when not automotive and any of: UI mode type 4 (television), the television,
        // leanback or vendor TV feature, or no touchscreen; a car unit without touchscreen is
        // still excluded.
        this.isTv = !pm.hasSystemFeature("android.hardware.type.automotive") && ((c.uiMode & 0xF) == 4 || pm.hasSystemFeature("android.hardware.type.television") || pm.hasSystemFeature("android.software.leanback") || pm.hasSystemFeature("amazon.hardware.fire_tv") || !pm.hasSystemFeature("android.hardware.touchscreen"));
        MixingMatrix[] matrices = new MixingMatrix[12];

        // Identity matrices for 1 to 12 channels.
        int size;
        // index is advanced through size, so index runs 0 to 11 while size runs 1 to 12 and
        // matrices[index] is size x size.
        for (int index = 0; index < 12; index = size) {
            size = index + 1;
            // Keeps sizes within 1 to 12; it cannot trip for the sizes this loop produces.
            if (1 > size || size >= 13) {
                Failures.illegalArgument("Failed requirement.");
                throw null;
            }

            int dimension = size;
            // Row-major size x size array with 1.0 only on the diagonal, e.g. size 3 sets data[0],
            // data[4] and data[8].
            float[] data = new float[size * dimension];

            for (int diag = 0; diag < dimension; diag++) {
                data[diag * dimension + diag] = 1.0f;
            }

            matrices[index] = new MixingMatrix(dimension, dimension, data);
        }

        this.identityMatrices = matrices;
        MixingAudioProcessor processor = new MixingAudioProcessor();

        int pos;
        MixingMatrix it;
        for (pos = 0; pos < 12; pos++) {
            it = matrices[pos];

            int channels = it.inputChannelCount;
            // One entry per inputChannelCount from 1 to 12, each mapping to the identity matrix of
            // that size.
            processor.matrices.put(channels, it);
        }

        this.mixingMatrices = processor;
    }

    @Override
    public final void buildAudioRenderers(Context context, int extensionRendererMode, CodecSelector mediaCodecSelector, boolean enableDecoderFallback, AudioOutput audioSink, Handler eventHandler, ItemHolder audioRendererEventListener, ArrayList out) {
        Objects.requireNonNull(context);
        // Remembering the size lets only renderers added by the base call be logged, not ones
        // already in out.
        int before = out.size();
        super.buildAudioRenderers(context, extensionRendererMode, mediaCodecSelector, enableDecoderFallback, audioSink, eventHandler, audioRendererEventListener, out);
        EventLogger log = this.logger;
        if (log != null) {
            List subList = out.subList(before, out.size());
            log.write("info", "audio", "Audio renderers: " + ListJoiner.joinToString(subList, null, null, null, new MediaFormatter(25), 31));
        }
    }

    @Override
    public final AudioOutput buildAudioSink(Context context) {
        Objects.requireNonNull(context);
        // The same buffer sizing is given to both AudioSinkImpl builders below.
        BufferSizeConfig gqVar = new BufferSizeConfig();
        gqVar.minBufferUs = 500000;
        gqVar.maxBufferUs = 1000000;
        gqVar.bufferMultiplier = 4;
        gqVar.passthroughBufferUs = 500000;
        BufferSizeConfig multipleTypeAdapterFactory = new BufferSizeConfig(gqVar);
        AudioSinkBuilder audioEncoderCache = new AudioSinkBuilder(context);
        audioEncoderCache.bufferSizeProvider = multipleTypeAdapterFactory;
        AudioSinkImpl mediaSourceFactory = audioEncoderCache.build();
        // This fresh counter starts at Long.MIN_VALUE and goes to both the tracking sink and the
        // switching sink; the factory's positionUs field reaches the switching sink separately.
        AtomicLong positionUs = new AtomicLong(Long.MIN_VALUE);
        ProcessingSinkBuilder rendererFactory = new ProcessingSinkBuilder(context);
        MixingAudioProcessor mixingMatrices = this.mixingMatrices;
        SampleProcessor[] datasetAdapter = new MixingAudioProcessor[]{mixingMatrices};
        rendererFactory.processorChain = new ProcessorChain(datasetAdapter);
        EventLogger log = this.logger;
        rendererFactory.outputSink = new PositionTrackingSink(mediaSourceFactory, positionUs, log);
        ProcessingSink processingSink = rendererFactory.build();
        TrackSelectorImpl trackSelector = this.trackSelector;
        BandwidthMeterImpl bandwidthMeter = this.bandwidthMeter;
        EventLogger log2 = this.logger;
        AtomicLong atomicLong1 = this.positionUs;
        SwitchingAudioSink adapter = new SwitchingAudioSink(processingSink, positionUs, atomicLong1, trackSelector, bandwidthMeter, log2);
        // The passthrough path has its own AudioSinkImpl with a TvAudioCallback and a
        // SharedLambda(27) chain instead of the mixer.
        AudioSinkBuilder audioEncoderCache2 = new AudioSinkBuilder(context);
        audioEncoderCache2.bufferSizeProvider = multipleTypeAdapterFactory;
        audioEncoderCache2.callback = new TvAudioCallback(this);
        AudioSinkImpl passthroughOutput = audioEncoderCache2.build();
        ProcessingSinkBuilder rendererFactory2 = new ProcessingSinkBuilder(context);
        rendererFactory2.processorChain = new SharedLambda(27);
        rendererFactory2.outputSink = passthroughOutput;
        ProcessingSink passthroughSink = rendererFactory2.build();
        FactoryLambda factory = new FactoryLambda(this, context);
        FactoryLambda factory2 = new FactoryLambda(14, this);

        EventLogger log4 = this.logger;
        // The result is kept in audioSink as well as returned, so the field holds the sink built
        // last.
        return this.audioSink = new FallbackAudioSink(adapter, passthroughSink, factory, factory2, log4);
    }

    @Override
    public final void buildVideoRenderers(Context context, int extensionRendererMode, CodecSelector mediaCodecSelector, boolean enableDecoderFallback, Handler eventHandler, ItemHolder videoRendererEventListener, ArrayList out) {
        Objects.requireNonNull(context);
        super.buildVideoRenderers(context, extensionRendererMode, mediaCodecSelector, enableDecoderFallback, eventHandler, videoRendererEventListener, out);
        // The scan compares exact classes, so subclasses of CodecVideoRenderer are not matched.
        int size = out.size();
        int index = 0;
        int i = 0;

        // Find the first default video renderer and replace it.
        while (true) {
            // index stays one behind i, so after a match it names the matched element; -1 means no
            // match.
            if (i >= size) {
                index = -1;
                break;
            }

            Object it = out.get(i);
            i++;
            if (it.getClass().equals(CodecVideoRenderer.class)) {
                break;
            }

            index++;
        }

        // Without a plain CodecVideoRenderer the list stays as the base built it.
        if (index < 0) {
            return;
        }

        // The builder reuses the base call's selector, fallback flag, handler and listener, so the
        // replacement reports to the same listener.
        VideoRendererBuilder videoRendererBuilder = new VideoRendererBuilder(context);
        videoRendererBuilder.codecAdapterFactory = codecAdapterFactory;
        videoRendererBuilder.codecSelector = mediaCodecSelector;
        videoRendererBuilder.joiningTimeMs = 5000L;
        videoRendererBuilder.decoderFallback = enableDecoderFallback;
        videoRendererBuilder.eventHandler = eventHandler;
        videoRendererBuilder.eventListener = videoRendererEventListener;
        videoRendererBuilder.maxDroppedFrames = 50;

        boolean isTv = this.isTv;
        EventLogger renderLogger = this.renderLogger;
        // Replaced in place, so the renderer keeps its position in the list.
        out.set(index, new TvVideoRenderer(videoRendererBuilder, isTv, renderLogger));
    }
}
