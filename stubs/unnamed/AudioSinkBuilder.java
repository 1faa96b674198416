package unnamed;

import android.content.Context;

/** Playback engine stand-in (ExoPlayer cannot run here): builds an audio track sink, as DefaultAudioSink.Builder. */
public final class AudioSinkBuilder {
    public final Context context;
    public BufferSizeConfig bufferSizeProvider;
    public AudioSinkCallback callback;

    public AudioSinkBuilder(Context context) {
        this.context = context;
    }

    public AudioSinkImpl build() {
        return new AudioSinkImpl(bufferSizeProvider, callback);
    }
}
