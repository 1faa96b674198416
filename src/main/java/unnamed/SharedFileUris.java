package unnamed;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public final class SharedFileUris {
    private SharedFileUris() {}

    /** Throws IllegalArgumentException for a file outside the provider's paths. */
    public static Uri uriForFile(Context context, String authority, File file) {
        return FileProvider.getUriForFile(context, authority, file);
    }
}
