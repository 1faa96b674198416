/*
 * Adds a malformed-content flag and an int data type to an IOException, and getMessage appends
 * both. The factories fix these pairs: fromRuntime gives true and 1, fromException gives true and
 * 4, malformedContent gives true and 8 with no cause, and badFormatNoContent gives false and 1.
 */
package unnamed;

import java.io.IOException;

public class MalformedContentException extends IOException {
    public final boolean contentIsMalformed;
    public final int dataType;

    public MalformedContentException(String msg, Throwable cause, boolean contentIsMalformed, int dataType) {
        super(msg, cause);
        this.contentIsMalformed = contentIsMalformed;
        this.dataType = dataType;
    }

    public static MalformedContentException fromRuntime(RuntimeException e, String partialMessage) {
        return new MalformedContentException(partialMessage, e, true, 1);
    }

    public static MalformedContentException fromException(String partialMessage, Exception e) {
        return new MalformedContentException(partialMessage, e, true, 4);
    }

    public static MalformedContentException malformedContent(String msg) {
        return new MalformedContentException(msg, null, true, 8);
    }

    public static MalformedContentException badFormatNoContent(String msg) {
        return new MalformedContentException(msg, null, false, 1);
    }

    @Override
    public String getMessage() {
        String msg = super.getMessage();
        // For example, "bad header" becomes "bad header {contentIsMalformed=true, dataType=8}",
        // and a null message yields only the braced part.
        return (msg != null ? msg + " " : "") + "{contentIsMalformed=" + this.contentIsMalformed + ", dataType=" + dataType + "}";
    }
}
