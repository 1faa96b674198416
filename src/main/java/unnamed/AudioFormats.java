package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.Arrays;
import java.util.List;

/** Audio MIME types and output encodings (the platform's AudioFormat numbers). */
public final class AudioFormats {
    private AudioFormats() {}

    private static final List<String> PASSTHROUGH_MIMES = Arrays.asList("audio/ac3", "audio/eac3", "audio/eac3-joc",
            "audio/ac4", "audio/vnd.dts", "audio/vnd.dts.hd", "audio/vnd.dts.uhd;profile=p2", "audio/true-hd");

    /** Decoded PCM. */
    public static boolean isPcm(String mimeType) {
        return "audio/raw".equals(mimeType);
    }

    /** A format that can be sent to the receiver undecoded. */
    public static boolean isPassthroughMime(String mimeType) {
        return PASSTHROUGH_MIMES.contains(mimeType);
    }

    /** AC3, E-AC3 (with JOC), DTS, DTS-HD, TrueHD, AC4 and DTS:X output. */
    public static boolean isPassthroughEncoding(int encoding) {
        switch (encoding) {
            case 5: case 6: case 7: case 8: case 14: case 17: case 18: case 30:
                return true;
            default:
                return false;
        }
    }

    private static final AudioAttributes MEDIA = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build();

    public static AudioFormat buildFormat(int encoding, int sampleRate, int channelMask) {
        return new AudioFormat.Builder().setEncoding(encoding).setSampleRate(sampleRate).setChannelMask(channelMask).build();
    }

    /** Direct playback support (API 29). */
    public static boolean isPassthroughSupported(AudioFormat format) {
        return AudioTrack.isDirectPlaybackSupported(format, MEDIA);
    }

    /** AudioManager's direct playback flags (API 33): 1 offload, 2 gapless offload, 4 bitstream. */
    public static int getOffloadFlags(AudioFormat format) {
        return AudioManager.getDirectPlaybackSupport(format, MEDIA);
    }

    /** Whether an output takes the sample rate with the channel count (devices that list none take any). */
    public static boolean isOutputSupported(Context context, int sampleRate, int channelCount) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            if (contains(device.getSampleRates(), sampleRate) && contains(device.getChannelCounts(), channelCount)) {
                return true;
            }
        }
        return false;
    }

    /** Whether an output takes any encoded (passthrough) format. */
    public static boolean isSupported(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            for (int encoding : device.getEncodings()) {
                if (isPassthroughEncoding(encoding)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The probe that fits the SDK: bitstream flags from 33, direct playback from 29, buffer size from 23, else the encoding alone. */
    public static Object resolveForSdk(int sdk, ValueSupplier api33, ValueSupplier api29, ValueSupplier api23, ValueSupplier older) {
        return sdk >= 33 ? api33.get() : sdk >= 29 ? api29.get() : sdk >= 23 ? api23.get() : older.get();
    }

    private static boolean contains(int[] values, int value) {
        if (values.length == 0) {
            return true;
        }
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }
}
