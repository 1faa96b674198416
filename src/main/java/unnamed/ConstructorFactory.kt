package unnamed

import java.lang.reflect.Constructor

/**
 * Kind 2 calls the no-argument constructor in [target]; kind 3 allocates the class in [target]
 * without running any constructor.
 */
class ConstructorFactory(@JvmField val kind: Int, @JvmField val target: Any) : InstanceFactory {
  override fun construct(): Any {
    if (kind == 2) {
      return (target as Constructor<*>).newInstance()
    }
    val unsafeClass = Class.forName("sun.misc.Unsafe")
    val field = unsafeClass.getDeclaredField("theUnsafe")
    field.isAccessible = true
    return unsafeClass.getMethod("allocateInstance", Class::class.java).invoke(field.get(null), target as Class<*>)
  }
}
