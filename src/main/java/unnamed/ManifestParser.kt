package unnamed

import android.net.Uri
import java.io.IOException
import java.io.InputStream

typealias ManifestInputStream = InputStream

/** Parses a manifest or playlist read from [ManifestInputStream]. */
interface ManifestParser {
  @Throws(IOException::class) fun parse(uri: Uri, input: ManifestInputStream): Any
}
