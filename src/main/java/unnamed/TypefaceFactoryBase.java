package unnamed;

import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Makes typefaces through a hidden platform method that takes font families. The family class
 * and the method are looked up once; when either is missing both stay null.
 */
public abstract class TypefaceFactoryBase {
    public final Class<?> paramType;
    public final Method createMethod;

    protected TypefaceFactoryBase() {
        Class<?> family;
        Method method;
        try {
            family = Class.forName("android.graphics.FontFamily");
            method = getCreateMethod(family);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            Log.e("TypefaceFactory", "Unable to collect necessary methods for class " + e.getClass().getName(), e);
            family = null;
            method = null;
        }
        paramType = family;
        createMethod = method;
    }

    /** Null when the platform method is missing or fails. */
    public abstract Typeface createTypeface(Object family);

    public abstract Method getCreateMethod(Class fontFamilyClass) throws NoSuchMethodException;
}
