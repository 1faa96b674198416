package unnamed

/** Takes the sample bytes of one track. */
interface SampleOutput {
  fun sampleData(data: ByteArray, offset: Int, length: Int)
}
