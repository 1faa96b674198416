/*
 * A log line (prefix, level, text) that MpvEventBridge sends to Dart as a "log-message" event.
 */
package unnamed;

public final class LogMessage {
    public final String prefix;
    public final LogLevel level;
    public final String text;

    public LogMessage(String prefix, LogLevel level, String text) {
        this.prefix = prefix;
        this.level = level;
        this.text = text;
    }
}
