/*
 * Holds an AES key's size in bytes and its output prefix variant.
 */
package unnamed

data class AesKeyParameters(val keySizeBytes: Int, val variant: AesKeyVariant)
