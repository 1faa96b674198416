package unnamed;

/** Holds the {@code libcore.io.Memory} class if it can be loaded, else null. */
public abstract class MemoryAccess {

  public static final Class MEMORY_CLASS;

  static {
    Class<?> clazz;
    try {
      clazz = Class.forName("libcore.io.Memory");
    } catch (Throwable e) { // Intentional catch-all.
      clazz = null;
    }
    // Assigned once and null when the class can't be loaded, so users must check for null.
    MEMORY_CLASS = clazz;
  }

}
