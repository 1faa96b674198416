/*
 * Every method here is abstract, unlike AnalyticsListener, whose methods all have empty default
 * bodies, so each implementer must override all of them.
 */
package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): hears the engine's events, as AnalyticsListener. */
public interface PlayerListener {
    void onIsPlayingChanged(PlayerSession session, boolean isPlaying);

    void onAudioCodecError(PlayerSession session, Exception cause);

    void onAudioSinkError(PlayerSession session, Exception cause);

    void onAudioDecoderInitialized(PlayerSession session, String decoderName, long initializationDuration);

    void onAudioTrackReleased(PlayerSession session, VideoParams audioTrackConfig);

    void onAudioSessionId(PlayerSession session, int sessionId);

    void onPlaybackStateChanged(PlayerSession session, int playbackState);

    void onRenderedFirstFrame(PlayerSession session, Object surface);

    void onAudioPositionAdvancing(PlayerSession session, long playoutStartMs);

    void onAudioVolumeChanged(PlayerSession session, float volume);

    void onAudioUnderrun(PlayerSession session, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);

    void onPlayerError(PlayerSession session, PlaybackError error);

    void onAudioInputFormatChanged(PlayerSession session, MediaFormat2 inputFormat);

    void onAudioTrackInitialized(PlayerSession session, VideoParams audioTrackConfig);

    void onTracksUnsupported(PlayerSession session, TrackInfo unsupportedTracks);

    /** A video decoder was initialized. */
    void onAudioDecoderInitializedWithName(PlayerSession session, String decoderName, long initializationDuration);
}
