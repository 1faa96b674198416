package unnamed

import android.net.Uri
import java.io.IOException

/** Reads the bytes behind one URI: open, read until -1, close. */
interface MediaDataSource {
  /** Returns the number of bytes that can be read, or -1 when not known. */
  @Throws(IOException::class) fun open(uri: Uri): Long

  @Throws(IOException::class) fun read(buffer: ByteArray, offset: Int, length: Int): Int

  @Throws(IOException::class) fun close()
}
