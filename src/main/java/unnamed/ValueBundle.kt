package unnamed

/** A set of values by key; two bundles are equal when their values are. */
data class ValueBundle(@JvmField val values: Map<Any?, Any?>) {
  companion object {
    @JvmField val DEFAULT = ValueBundle(emptyMap())
  }
}
