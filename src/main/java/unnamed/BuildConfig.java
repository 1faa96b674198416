package unnamed;

/** Build flags; all off in this build. */
public final class BuildConfig {
    private BuildConfig() {}

    public static final boolean DEBUG = false;
    public static boolean debugLogging = false;
    public static boolean verboseLogging = false;
}
