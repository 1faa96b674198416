package unnamed;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Whether the output takes an encoding undecoded. Kind 0 (sampleRate, channelMask, encoding) asks
 * AudioManager for bitstream support (API 33); kinds 1 and 2 (encoding, sampleRate, channelMask)
 * ask AudioTrack for direct playback (API 29), and for a buffer size (older).
 */
public final class FormatProbe implements ValueSupplier {
    private final int encoding;
    private final int sampleRate;
    private final int channelMask;
    public final int kind;

    public FormatProbe(int a, int b, int c, int kind) {
        this.kind = kind;
        if (kind == 0) {
            sampleRate = a;
            channelMask = b;
            encoding = c;
        } else {
            encoding = a;
            sampleRate = b;
            channelMask = c;
        }
    }

    @Override
    public Object get() {
        AudioFormat format = AudioFormats.buildFormat(encoding, sampleRate, channelMask);
        switch (kind) {
            case 0:
                return (AudioFormats.getOffloadFlags(format) & AudioManager.DIRECT_PLAYBACK_BITSTREAM_SUPPORTED) != 0;
            case 1:
                return AudioFormats.isPassthroughSupported(format);
            default:
                return AudioTrack.getMinBufferSize(sampleRate, channelMask, encoding) > 0;
        }
    }
}
