package unnamed;

import android.content.Context;

import java.io.File;

/** Playback engine stand-in (ExoPlayer cannot run here): the media cache, in the app's cache folder. */
public final class MediaCache {
    public final File directory;

    public MediaCache(Context context, boolean encrypted) {
        directory = new File(context.getCacheDir(), "media");
        directory.mkdirs();
    }
}
