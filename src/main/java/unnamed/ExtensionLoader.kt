package unnamed

import android.util.Log
import java.lang.reflect.Constructor

/** Finds the constructor of an optional extractor class that may not be on the class path. */
class ExtensionLoader(private val className: String, private vararg val parameterTypes: Class<*>) {
  @Throws(ClassNotFoundException::class, NoSuchMethodException::class)
  fun getConstructor(): Constructor<*> =
      Class.forName(className).asSubclass(ContainerExtractor::class.java).getConstructor(*parameterTypes)

  companion object {
    /** Reports an entry that a lookup does not accept; the caller then gives up. */
    @JvmStatic
    fun fail() {
      Log.w("ExtensionLoader", "Entry not accepted")
    }

    @JvmStatic
    fun log(message: String) {
      Log.w("ExtensionLoader", message)
    }
  }
}
