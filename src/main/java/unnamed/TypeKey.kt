package unnamed

import java.lang.reflect.Type

/** A type and its raw class. */
class TypeKey(@JvmField val type: Type) {
  @JvmField val rawType: Class<*> = TypeHelpers.rawTypeOf(type)
}
