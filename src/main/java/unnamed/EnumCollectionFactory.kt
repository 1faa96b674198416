/*
 * Builds an empty EnumSet or EnumMap for the enum named by a generic type.
 */
package unnamed

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.EnumMap
import java.util.EnumSet

/** Kind 0 creates an empty EnumSet, kind 1 an empty EnumMap, of the type's enum argument. */
class EnumCollectionFactory(@JvmField val type: Type, @JvmField val kind: Int) : InstanceFactory {
  @Suppress("UNCHECKED_CAST")
  override fun construct(): Any {
    // A raw type or a non-enum argument throws IllegalStateException.
    val argument = (type as? ParameterizedType)?.actualTypeArguments?.firstOrNull()
    val enumClass = (argument as? Class<*>)?.takeIf { it.isEnum }
        ?: throw IllegalStateException("Invalid ${if (kind == 0) "EnumSet" else "EnumMap"} type: $type")
    return if (kind == 0) {
      // The DummyEnum casts only satisfy generics; the real enum class types the collection at
      // runtime.
      EnumSet.noneOf(enumClass as Class<DummyEnum>)
    } else {
      EnumMap<DummyEnum, Any?>(enumClass as Class<DummyEnum>)
    }
  }

  private enum class DummyEnum
}
