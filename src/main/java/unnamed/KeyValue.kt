/*
 * Pairs a key with a value; either may be null.
 */
package unnamed

class KeyValue(@JvmField val key: Any?, @JvmField val value: Any?)
