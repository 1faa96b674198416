package unnamed

/** An entry of a list, tagged with its type. */
class TypedEntry(@JvmField val type: Int, @JvmField val value: String)
