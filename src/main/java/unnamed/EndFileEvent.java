package unnamed;

/** mpv stopped playing a file; errorCode, fileError and errorText are null when not given. */
public final class EndFileEvent {
    public final EndFileReason reason;
    public final Long errorCode;
    public final EndFileError fileError;
    public final String errorText;

    public EndFileEvent(EndFileReason reason, Long errorCode, EndFileError fileError, String errorText) {
        this.reason = reason;
        this.errorCode = errorCode;
        this.fileError = fileError;
        this.errorText = errorText;
    }
}
