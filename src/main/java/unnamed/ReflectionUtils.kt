package unnamed

import java.lang.reflect.Constructor

object ReflectionUtils {
  /** For example "java.util.ArrayList()" or "a.B(int, java.lang.String)". */
  @JvmStatic
  fun describeConstructor(constructor: Constructor<*>): String =
      constructor.declaringClass.name + constructor.parameterTypes.joinToString(", ", "(", ")") { it.name }

  /** A pointer to the fix for a module that does not open its classes to reflection. */
  @JvmStatic
  fun troubleshootingNote(e: Exception): String =
      if (e.javaClass.name == "java.lang.reflect.InaccessibleObjectException") {
        "\nSee https://github.com/google/gson/blob/main/Troubleshooting.md#reflection-inaccessible"
      } else {
        ""
      }
}
