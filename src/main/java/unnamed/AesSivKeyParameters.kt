/*
 * Holds an AES-SIV key's size in bytes and its prefix variant.
 */
package unnamed

data class AesSivKeyParameters(val keySizeBytes: Int, val variant: AesSivVariant)
