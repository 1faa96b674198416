/*
 * Only three instances exist, since the constructor is private; toString returns each one's name.
 */
package unnamed

/** How a key's output is prefixed. */
class AesKeyVariant private constructor(private val name: String) {
  override fun toString(): String = name

  companion object {
    @JvmField val TINK = AesKeyVariant("TINK")
    @JvmField val CRUNCHY = AesKeyVariant("CRUNCHY")
    @JvmField val NO_PREFIX = AesKeyVariant("NO_PREFIX")
  }
}
