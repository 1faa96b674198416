/*
 * Builds a Typeface from one font family by calling Typeface.createFromFamiliesWithDefault through
 * reflection. getCreateMethod finds that method for a given family class.
 */
package unnamed;

import android.graphics.Typeface;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** A {@link TypefaceFactoryBase} that calls {@code Typeface.createFromFamiliesWithDefault} through reflection. */
public final class TypefaceFactory extends TypefaceFactoryBase {

  @Override
  public final Typeface createTypeface(Object family) {
    try {
      // The method takes an array of families, so the single family is wrapped in a one-element
      // array with paramType as its component type.
      Object typefaceArray = Array.newInstance(paramType, 1);
      Array.set(typefaceArray, 0, family);

      // Passes sans-serif as the default family and -1 for both int arguments.
      return (Typeface)
          createMethod.invoke(
              null, typefaceArray, "sans-serif", -1, -1);
    } catch (IllegalAccessException | InvocationTargetException e) {
      // Access and invocation failures are reported and null is returned, so callers get a null
      // Typeface.
      IllegalStateHelper.report(e);
      return null;
    }
  }

  @Override
  public final Method getCreateMethod(Class fontFamilyClass)
      throws NoSuchMethodException {
    // A throwaway array is built only to get the array Class that getDeclaredMethod needs.
    Class<?> typefaceArrayType = Array.newInstance(fontFamilyClass, 1).getClass();
    Method method =
        Typeface.class.getDeclaredMethod(
            "createFromFamiliesWithDefault",
            typefaceArrayType,
            String.class,
            int.class,
            int.class);
    method.setAccessible(true);
    return method;
  }
}
