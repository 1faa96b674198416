package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): a failure of the engine, with the format being played, as ExoPlaybackException. */
public final class PlaybackError extends MediaError {
    public final MediaFormat2 format;

    public PlaybackError(int errorCode, String message, Exception cause, MediaFormat2 format) {
        super(errorCode, cause, message);
        this.format = format;
    }

    /** The error code's name, as media3 names it. */
    public static String describe(int errorCode) {
        switch (errorCode) {
            case 1000: return "ERROR_CODE_UNSPECIFIED";
            case 1003: return "ERROR_CODE_TIMEOUT";
            case 2000: return "ERROR_CODE_IO_UNSPECIFIED";
            case 2001: return "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED";
            case 2002: return "ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT";
            case 2004: return "ERROR_CODE_IO_BAD_HTTP_STATUS";
            case 2005: return "ERROR_CODE_IO_FILE_NOT_FOUND";
            case 2008: return "ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE";
            case 3001: return "ERROR_CODE_PARSING_CONTAINER_MALFORMED";
            case 3003: return "ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED";
            case 4001: return "ERROR_CODE_DECODER_INIT_FAILED";
            case 4002: return "ERROR_CODE_DECODER_QUERY_FAILED";
            case 4003: return "ERROR_CODE_DECODING_FAILED";
            case 4004: return "ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES";
            case 4005: return "ERROR_CODE_DECODING_FORMAT_UNSUPPORTED";
            case 5001: return "ERROR_CODE_AUDIO_TRACK_INIT_FAILED";
            case 5002: return "ERROR_CODE_AUDIO_TRACK_WRITE_FAILED";
            case 5003: return "ERROR_CODE_AUDIO_TRACK_OFFLOAD_WRITE_FAILED";
            case 5004: return "ERROR_CODE_AUDIO_TRACK_OFFLOAD_INIT_FAILED";
            // Only these codes are named here, unlike media3, which also names others such as 1002
            // (ERROR_CODE_BEHIND_LIVE_WINDOW) and 2003 (ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE).
            // Here such codes fall through to "invalid error code".
            default: return errorCode >= 1000000 ? "custom error code" : "invalid error code";
        }
    }
}
