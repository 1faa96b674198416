package unnamed;

import android.media.MediaFormat;

/** Playback engine stand-in (ExoPlayer cannot run here): hears of each video frame's format as it is about to be shown. */
public interface FormatListener {
    void onFormatChanged(long presentationTimeUs, long bitrate, MediaFormat2 trackFormat, MediaFormat codecFormat);
}
