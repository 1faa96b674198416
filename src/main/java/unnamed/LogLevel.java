package unnamed;

/** mpv's log levels, with the ids of its client API. */
public enum LogLevel {
    NONE(0), FATAL(10), ERROR(20), WARN(30), INFO(40), V(50), DEBUG(60), TRACE(70);

    public static final LogLevel[] entries = values();

    public final int id;

    LogLevel(int id) {
        this.id = id;
    }
}
