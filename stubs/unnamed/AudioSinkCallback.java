package unnamed;

/** Playback engine stand-in (ExoPlayer cannot run here): hears that the output's audio capabilities changed. */
public interface AudioSinkCallback {
    void onAudioCapabilitiesChanged();
}
