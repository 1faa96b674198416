/*
 * Maps a kind number to a fresh empty collection; each call returns a new instance.
 */
package unnamed

import java.util.ArrayDeque
import java.util.TreeMap
import java.util.TreeSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListMap

/** Creates the default empty collection or map for its kind. */
class DefaultCollectionFactory(@JvmField val kind: Int) : InstanceFactory {
  /**
   * Any kind outside 8 to 15 falls through to ArrayDeque; kinds 11 and 12 give concurrent maps,
   * which reject null keys and values.
   */
  override fun construct(): Any =
      when (kind) {
        8 -> InsertionOrderTreeMap<Any?, Any?>()
        9 -> LinkedHashMap<Any?, Any?>()
        10 -> TreeMap<Any?, Any?>()
        11 -> ConcurrentHashMap<Any, Any>()
        12 -> ConcurrentSkipListMap<Any, Any>()
        13 -> ArrayList<Any?>()
        14 -> LinkedHashSet<Any?>()
        15 -> TreeSet<Any?>()
        else -> ArrayDeque<Any>()
      }
}
