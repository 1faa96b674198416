package unnamed

import android.util.SparseBooleanArray

/** The set of event types that occurred. */
class TypeFlags(@JvmField val flags: SparseBooleanArray)
