package unnamed;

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
}
