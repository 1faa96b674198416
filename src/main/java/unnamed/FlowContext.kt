package unnamed

/*
 * A flow collector's context as its invariant check reads it: the collector's own elements by key
 * (ContextHolder.store), the job element (JobKey.KEY) and the markers of nested collectors whose
 * handles lead to their parents.
 */

class ElementKey(@JvmField val name: String)

object JobKey {
  @JvmField val KEY = ElementKey("Job")
}

/** A job element of a context; parent leads up the job tree. */
open class JobNode(@JvmField val parent: JobNode?) : Result2() {
  override fun getKey(): ElementKey = JobKey.KEY
}

/** A job that a nested collector put in between; its handle is registered in SafeCollectorRegistry. */
class SafeCollectorMarker(parent: JobNode?) : JobNode(parent)

object SafeCollectorRegistry {
  @JvmField val collectors = java.util.concurrent.ConcurrentHashMap<SafeCollectorMarker, JobHandle>()
}

/** The context a collector was created in. */
class ContextHolder(@JvmField val store: Map<ElementKey, Result2>)
