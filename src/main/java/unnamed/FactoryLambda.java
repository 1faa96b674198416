package unnamed;

import android.content.Context;

/**
 * Builds a replacement audio sink for the fallback sink: with a context, a new sink from the
 * factory; kind 14, the factory's current sink.
 */
public final class FactoryLambda implements ValueSupplier {
    public final int kind;
    public final TvRenderersFactory factory;
    public final Context context;

    public FactoryLambda(TvRenderersFactory factory, Context context) {
        this.kind = 0;
        this.factory = factory;
        this.context = context;
    }

    public FactoryLambda(int kind, TvRenderersFactory factory) {
        this.kind = kind;
        this.factory = factory;
        this.context = null;
    }

    @Override
    public Object get() {
        return kind == 14 ? factory.audioSink : factory.buildAudioSink(context);
    }
}
