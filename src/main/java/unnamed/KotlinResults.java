/*
 * Looks each Result member up once, when the class is first used, through the public lookup, and
 * calls it with invokeExact.
 */
package unnamed;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import kotlin.Result;

/**
 * kotlin.Result's members as Java sees them. The stdlib names them with a dash (isFailure-impl),
 * which Java source cannot spell, so each is reached through a method handle. A Result's raw value
 * is either the value itself or a Result.Failure.
 */
public final class KotlinResults {
    private KotlinResults() {}

    /**
     * box-impl is static and wraps a raw value in a Result; unbox-impl is virtual, so its handle
     * takes the Result receiver as its only argument.
     */
    private static final MethodHandle BOX = find("box-impl", MethodType.methodType(Result.class, Object.class), true);
    private static final MethodHandle UNBOX = find("unbox-impl", MethodType.methodType(Object.class), false);
    private static final MethodHandle IS_FAILURE = find("isFailure-impl", MethodType.methodType(boolean.class, Object.class), true);
    private static final MethodHandle IS_SUCCESS = find("isSuccess-impl", MethodType.methodType(boolean.class, Object.class), true);
    private static final MethodHandle EXCEPTION = find("exceptionOrNull-impl", MethodType.methodType(Throwable.class, Object.class), true);

    /**
     * A member not found fails class initialisation with IllegalStateException, so every method
     * here becomes unusable.
     */
    private static MethodHandle find(String name, MethodType type, boolean isStatic) {
        try {
            MethodHandles.Lookup lookup = MethodHandles.publicLookup();
            return isStatic ? lookup.findStatic(Result.class, name, type) : lookup.findVirtual(Result.class, name, type);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The raw value of a successful result is the value itself. */
    public static Object constructor_impl(Object value) {
        return value;
    }

    public static Result<?> box_impl(Object raw) {
        try {
            // invokeExact needs the call site to match the handle type exactly, Object in and
            // Result out, which the cast gives; any throwable, including one from the member,
            // comes back as IllegalStateException.
            return (Result<?>) BOX.invokeExact(raw);
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object unbox_impl(Result<?> result) {
        try {
            // The cast to raw Result matches the receiver type of the virtual handle.
            return (Object) UNBOX.invokeExact((Result) result);
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isFailure_impl(Object raw) {
        try {
            // The cast to primitive boolean matches the handle's return type; a boxed Boolean
            // would throw WrongMethodTypeException.
            return (boolean) IS_FAILURE.invokeExact(raw);
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isSuccess_impl(Object raw) {
        try {
            return (boolean) IS_SUCCESS.invokeExact(raw);
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
    }

    public static Throwable exceptionOrNull_impl(Object raw) {
        try {
            return (Throwable) EXCEPTION.invokeExact(raw);
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
    }
}
