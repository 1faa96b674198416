package unnamed

import java.lang.reflect.GenericArrayType
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

object TypeHelpers {
  /** Whether any reflection filter is set. */
  @JvmStatic fun checkFilters(filters: List<*>?): Boolean = !filters.isNullOrEmpty()

  /** The class behind a type; type variables and wildcards give Object. */
  @JvmStatic
  fun rawTypeOf(type: Type): Class<*> =
      when (type) {
        is Class<*> -> type
        is ParameterizedType -> type.rawType as Class<*>
        is GenericArrayType -> java.lang.reflect.Array.newInstance(rawTypeOf(type.genericComponentType), 0).javaClass
        else -> Any::class.java
      }
}
