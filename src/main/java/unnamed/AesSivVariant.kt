package unnamed

/** How an AES-SIV key's output is prefixed. */
class AesSivVariant private constructor(private val name: String) {
  override fun toString(): String = name

  companion object {
    @JvmField val TINK = AesSivVariant("TINK")
    @JvmField val CRUNCHY = AesSivVariant("CRUNCHY")
    @JvmField val NO_PREFIX = AesSivVariant("NO_PREFIX")
  }
}
