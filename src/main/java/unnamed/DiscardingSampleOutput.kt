package unnamed

/** Takes samples of a track nobody reads and drops them. */
class DiscardingSampleOutput : SampleOutput {
  override fun sampleData(data: ByteArray, offset: Int, length: Int) {
    if (offset < 0 || length < 0 || offset + length > data.size) {
      throw IndexOutOfBoundsException("offset $offset, length $length, size ${data.size}")
    }
  }
}
