package unnamed;

import android.media.MediaCodecInfo;

public final class PerformancePointWrapper {
    private PerformancePointWrapper() {}

    /** An entry of getSupportedPerformancePoints as the platform type (API 29). */
    public static MediaCodecInfo.VideoCapabilities.PerformancePoint asPerformancePoint(Object point) {
        return (MediaCodecInfo.VideoCapabilities.PerformancePoint) point;
    }
}
