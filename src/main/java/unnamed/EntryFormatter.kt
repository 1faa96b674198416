package unnamed

/** Formats a map entry for a joined list; kind 5 writes key=value. */
class EntryFormatter(@JvmField val kind: Int) : (Map.Entry<*, *>) -> CharSequence {
  override fun invoke(entry: Map.Entry<*, *>): CharSequence = "${entry.key}=${entry.value}"
}
