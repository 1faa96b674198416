package unnamed;

import androidx.core.content.FileProvider;

/** Shares the app's files through content URIs under the paths its manifest entry names. */
public class SharedFileProvider extends FileProvider {
}
