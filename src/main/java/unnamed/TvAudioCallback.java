package unnamed;

/** Logs, through the factory's logger, that the passthrough output's capabilities changed. */
public final class TvAudioCallback implements AudioSinkCallback {
    public final TvRenderersFactory factory;

    public TvAudioCallback(TvRenderersFactory factory) {
        this.factory = factory;
    }

    @Override
    public void onAudioCapabilitiesChanged() {
        EventLogger log = factory.logger;
        if (log != null) {
            log.write("info", "audio", "Passthrough audio capabilities changed");
        }
    }
}
