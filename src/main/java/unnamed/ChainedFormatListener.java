/*
 * Sends one format-change notification to two listeners with the same four arguments. The listener
 * held as primary is called before the one held as secondary.
 */
package unnamed;

import android.media.MediaFormat;

public final class ChainedFormatListener implements FormatListener {
    public final FormatListener secondary;
    public final FormatListener primary;

    public ChainedFormatListener(FormatListener secondary, FormatListener primary) {
        this.secondary = secondary;
        this.primary = primary;
    }

    @Override
    public final void onFormatChanged(long presentationTimeUs, long bitrate, MediaFormat2 trackFormat, MediaFormat codecFormat) {
        // Primary runs first, so if it throws, secondary is not called.
        primary.onFormatChanged(presentationTimeUs, bitrate, trackFormat, codecFormat);
        secondary.onFormatChanged(presentationTimeUs, bitrate, trackFormat, codecFormat);
    }
}
