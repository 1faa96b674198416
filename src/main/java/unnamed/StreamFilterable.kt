package unnamed

/** A manifest that can be narrowed to some of its streams. */
interface StreamFilterable {
  fun copyWithKeys(keys: List<Any?>): Any
}
