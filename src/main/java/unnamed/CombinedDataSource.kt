/*
 * Routes open by URI scheme: web schemes go to the network source, other schemes open a local
 * stream, and read and close follow whichever was opened.
 */
package unnamed

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

/**
 * Reads http and https through the network source, and content, asset and file locations (or a
 * plain path) from this device.
 */
class CombinedDataSource(private val context: Context, private val network: MediaDataSource) : MediaDataSource {
  private var input: InputStream? = null
  private var networkOpen = false

  @Throws(IOException::class)
  override fun open(uri: Uri): Long {
    when (uri.scheme) {
      "http", "https" -> {
        networkOpen = true
        return network.open(uri)
      }
      "content" -> input = context.contentResolver.openInputStream(uri) ?: throw IOException("Cannot open $uri")
      "asset" -> input = context.assets.open(uri.path!!.removePrefix("/"))
      else -> {
        val file = File(uri.path!!)
        input = FileInputStream(file)
        // Any other scheme, or none, is treated as a file path, whose length is known.
        return file.length()
      }
    }
    // Content and asset streams report -1, an unknown length.
    return -1
  }

  @Throws(IOException::class)
  override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
    if (networkOpen) {
      return network.read(buffer, offset, length)
    }
    return input?.read(buffer, offset, length) ?: throw IOException("Not open")
  }

  @Throws(IOException::class)
  override fun close() {
    try {
      if (networkOpen) network.close() else input?.close()
    } finally {
      // Both are cleared even if close throws, so a read after close fails with "Not open".
      input = null
      networkOpen = false
    }
  }
}
