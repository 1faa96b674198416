package unnamed

import java.io.ByteArrayOutputStream

/** Keeps the sample bytes written to it, in order. */
class SampleBuffer : SampleOutput {
  private val bytes = ByteArrayOutputStream()

  override fun sampleData(data: ByteArray, offset: Int, length: Int) {
    bytes.write(data, offset, length)
  }

  fun toByteArray(): ByteArray = bytes.toByteArray()
}
