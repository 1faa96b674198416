package unnamed;

import android.net.Uri;

import java.util.List;

/** Playback engine stand-in (ExoPlayer cannot run here): where a media item is loaded from. */
public final class MediaSourceConfig {
    public final Uri uri;
    public final String mimeType;
    public final long imageDurationMs;

    public MediaSourceConfig(Uri uri, String mimeType, Object drmConfiguration, List<?> streamKeys, MediaItem adsItem,
            long imageDurationMs) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.imageDurationMs = imageDurationMs;
    }
}
